/*
 * Holds one guard's ID and name, with nullable site, attendance and duty status.
 */
package com.dorrero.supervisor.core.auth.model

data class ActiveGuardSummary(
    val employeeId: String,
    val fullName: String,
    val assignedSiteCode: String?,
    val attendanceStatus: String?,
    val dutyStatus: String?
)
