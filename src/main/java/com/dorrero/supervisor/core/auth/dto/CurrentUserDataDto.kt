/*
 * Gson model for the JSON object that nests the current user under "user".
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class CurrentUserDataDto(
    @SerializedName("user") val user: LoginUserDto
)
