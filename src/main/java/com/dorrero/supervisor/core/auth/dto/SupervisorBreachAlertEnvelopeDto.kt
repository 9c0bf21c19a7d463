/*
 * Response envelope for a breach alert update: a success flag, plus data that holds the alert.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorBreachAlertEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: SupervisorBreachAlertDataDto
)
