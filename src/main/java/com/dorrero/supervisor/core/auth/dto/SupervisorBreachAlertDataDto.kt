package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * The updated alert sits under the "alert" key.
 */
data class SupervisorBreachAlertDataDto(
    @SerializedName("alert") val alert: BootstrapBreachAlertDto
)
