/*
 * Describes a device's push token and app build for registration, serialized by Gson under
 * snake_case keys.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Platform and provider default to android and fcm, so callers usually pass only the token and the
 * two version fields.
 */
data class DeviceRegistrationRequestDto(
    @SerializedName("push_token")
    val pushToken: String,
    @SerializedName("platform")
    val platform: String = "android",
    @SerializedName("provider")
    val provider: String = "fcm",
    @SerializedName("app_version_code")
    val appVersionCode: Int,
    @SerializedName("app_version_name")
    val appVersionName: String
)
