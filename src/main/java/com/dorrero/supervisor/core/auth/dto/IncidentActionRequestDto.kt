/*
 * Records one action on an incident, with its type, status, assigned supervisor and notes, for
 * Gson to serialize.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * CompletedAt is the only optional field and defaults to null, so it can stay unset until the
 * action has a completion time.
 */
data class IncidentActionRequestDto(
    @SerializedName("action_type")
    val actionType: String,
    @SerializedName("action_status")
    val actionStatus: String,
    @SerializedName("assigned_supervisor_code")
    val assignedSupervisorCode: String,
    @SerializedName("completed_at")
    val completedAt: String? = null,
    @SerializedName("action_notes")
    val actionNotes: String
)
