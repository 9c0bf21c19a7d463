/*
 * Request body for a breach action whose fields are all optional; with Gson's default settings,
 * null fields are left out of the serialized JSON, so only the set fields are sent.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BreachActionRequestDto(
    @SerializedName("action") val action: String? = null,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("note") val note: String? = null,
    @SerializedName("duration_minutes") val durationMinutes: Int? = null
)
