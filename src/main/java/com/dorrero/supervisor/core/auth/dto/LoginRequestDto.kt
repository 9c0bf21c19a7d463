package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Credentials only. The tenant travels in the X-Tenant-Code header that the API client adds to
 * every request.
 */
data class LoginRequestDto(
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String
)
