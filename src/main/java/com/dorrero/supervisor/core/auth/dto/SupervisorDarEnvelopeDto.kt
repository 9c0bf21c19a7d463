/*
 * Gson maps a JSON envelope holding a success flag and its DAR data payload.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorDarEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: SupervisorDarDataDto,
)
