/*
 * Holds the free-text sections of a DAR as nullable strings mapped from snake_case JSON keys, and
 * any section may be null.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapDarContentDto(
    @SerializedName("summary") val summary: String? = null,
    @SerializedName("observations") val observations: String? = null,
    @SerializedName("issues") val issues: String? = null,
    @SerializedName("additional_notes") val additionalNotes: String? = null
)
