/*
 * Request body that changes an incident's status, with required notes and an optional resolution
 * time.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * ResolvedAt defaults to null for status updates that carry no resolution time.
 */
data class IncidentStatusUpdateRequestDto(
    @SerializedName("incident_status")
    val incidentStatus: String,
    @SerializedName("resolved_at")
    val resolvedAt: String? = null,
    @SerializedName("notes")
    val notes: String
)
