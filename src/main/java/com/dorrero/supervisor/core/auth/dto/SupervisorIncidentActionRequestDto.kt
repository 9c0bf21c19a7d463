/*
 * Gson request body for an incident action, carrying only an optional note.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorIncidentActionRequestDto(
    @SerializedName("note") val note: String? = null,
)
