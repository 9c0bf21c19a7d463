package com.dorrero.supervisor.core.update

import com.google.gson.annotations.SerializedName

/**
 * The server compares the version_code it was sent with its own record, so both flags arrive
 * decided.
 */
data class AppVersionEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: AppVersionDataDto
)

data class AppVersionDataDto(
    @SerializedName("latest_version_code") val latestVersionCode: Int? = null,
    @SerializedName("update_available") val updateAvailable: Boolean? = null,
    @SerializedName("update_required") val updateRequired: Boolean? = null,
    @SerializedName("update_url") val updateUrl: String? = null
)
