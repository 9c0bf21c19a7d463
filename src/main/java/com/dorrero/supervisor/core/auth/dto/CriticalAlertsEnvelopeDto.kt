/*
 * Top level of the critical alerts response, with the lists reached through data, then
 * criticalAlerts, after the success flag.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class CriticalAlertsEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: CriticalAlertsDataDto
)
