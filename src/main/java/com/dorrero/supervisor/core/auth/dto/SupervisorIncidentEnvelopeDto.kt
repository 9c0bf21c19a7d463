/*
 * Gson maps a response envelope: a success flag plus data wrapping one incident.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorIncidentEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: SupervisorIncidentDataDto,
)
