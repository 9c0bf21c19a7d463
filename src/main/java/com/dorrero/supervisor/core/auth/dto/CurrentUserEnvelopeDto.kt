/*
 * Gson model for the current-user response, pairing a success flag with the nested user data.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class CurrentUserEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: CurrentUserDataDto
)
