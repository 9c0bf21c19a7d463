/*
 * Describes one guard's assigned shift at a site, with separate codes and statuses for the shift
 * and for the assignment; only attendanceCode may be null.
 */
package com.dorrero.supervisor.core.auth.model

data class SupervisorShiftSummary(
    val shiftCode: String,
    val shiftAssignmentCode: String,
    val attendanceCode: String?,
    val employeeId: String,
    val guardName: String,
    val siteCode: String,
    val siteName: String,
    val startTime: String,
    val endTime: String,
    val shiftStatus: String,
    val assignmentStatus: String
)
