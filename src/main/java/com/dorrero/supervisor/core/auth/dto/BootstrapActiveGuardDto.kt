/*
 * Holds one guard entry read by Gson. The name is accepted from either full_name or guard_name,
 * and only employee_id is non-nullable.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapActiveGuardDto(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName(value = "full_name", alternate = ["guard_name"]) val fullName: String? = null,
    @SerializedName("assigned_site_code") val assignedSiteCode: String? = null,
    @SerializedName("attendance_status") val attendanceStatus: String? = null,
    @SerializedName("duty_status") val dutyStatus: String? = null,
)
