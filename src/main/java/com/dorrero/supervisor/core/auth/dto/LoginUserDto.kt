package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * passwordResetRequired true sends the user to the password change before anything else.
 */
data class LoginUserDto(
    @SerializedName("user_code") val userCode: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("status") val status: String,
    @SerializedName("password_reset_required") val passwordResetRequired: Boolean? = null
)
