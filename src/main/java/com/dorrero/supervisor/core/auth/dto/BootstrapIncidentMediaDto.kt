/*
 * Describes one media item attached to an incident, read by Gson from snake_case JSON.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * mediaNumber is required; fileUrl and capturedAt stay raw strings, null when absent.
 */
data class BootstrapIncidentMediaDto(
    @SerializedName("media_number")
    val mediaNumber: String,
    @SerializedName("media_type")
    val mediaType: String? = null,
    @SerializedName("file_url")
    val fileUrl: String? = null,
    @SerializedName("file_name")
    val fileName: String? = null,
    @SerializedName("captured_at")
    val capturedAt: String? = null,
    @SerializedName("notes")
    val notes: String? = null
)
