package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Login and refresh share this envelope. Gson does not enforce non-null, so a missing data still
 * arrives as null.
 */
data class LoginEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: LoginDataDto
)
