/*
 * Gson maps a live guard by employee id and name.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorLiveGuardDto(
    @SerializedName("employee_id") val employeeId: String? = null,
    @SerializedName("guard_name", alternate = ["display_name"]) val guardName: String? = null,
)
