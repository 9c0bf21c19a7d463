/*
 * Groups a shift's site, employee, date and start and end times as strings; notes default to null.
 */
package com.dorrero.supervisor.core.auth.model

data class AssignShiftDraft(
    val siteCode: String,
    val employeeId: String,
    val shiftDate: String,
    val startTime: String,
    val endTime: String,
    val notes: String? = null
)
