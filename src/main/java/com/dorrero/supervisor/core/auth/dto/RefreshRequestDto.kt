/*
 * Request body that sends a refresh token under the refresh_token key.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class RefreshRequestDto(
    @SerializedName("refresh_token") val refreshToken: String
)
