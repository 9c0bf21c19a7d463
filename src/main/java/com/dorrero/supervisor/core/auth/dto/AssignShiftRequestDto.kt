/*
 * Request body for assigning a shift. Gson writes each property under its snake_case JSON name,
 * and notes may be left null.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class AssignShiftRequestDto(
    @SerializedName("site_code") val siteCode: String,
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("shift_date") val shiftDate: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("notes") val notes: String? = null,
)
