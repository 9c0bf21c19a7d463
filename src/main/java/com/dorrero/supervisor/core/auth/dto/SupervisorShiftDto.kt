/*
 * Gson decodes one shift assignment into this holder, binding each camelCase property to its
 * snake_case JSON key through SerializedName.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Codes, employee id and both times are required strings. Names, attendance and the two statuses
 * default to null. Times stay unparsed text.
 */
data class SupervisorShiftDto(
    @SerializedName("shift_code")
    val shiftCode: String,

    @SerializedName("shift_assignment_code")
    val shiftAssignmentCode: String,

    @SerializedName("attendance_code")
    val attendanceCode: String? = null,

    @SerializedName("employee_id")
    val employeeId: String,

    @SerializedName("guard_name")
    val guardName: String? = null,

    @SerializedName("site_code")
    val siteCode: String,

    @SerializedName("site_name")
    val siteName: String? = null,

    @SerializedName("start_time")
    val startTime: String,

    @SerializedName("end_time")
    val endTime: String,

    @SerializedName("shift_status")
    val shiftStatus: String? = null,

    @SerializedName("assignment_status")
    val assignmentStatus: String? = null
)
