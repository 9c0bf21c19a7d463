/*
 * Describes one incident action that Gson reads from snake_case JSON keys.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Only actionNumber is required; status, assignee, notes and the completedAt and createdAt
 * timestamps stay raw strings, null when absent, so no date parsing happens here.
 */
data class BootstrapIncidentActionDto(
    @SerializedName("action_number")
    val actionNumber: String,
    @SerializedName("action_type")
    val actionType: String? = null,
    @SerializedName("action_status")
    val actionStatus: String? = null,
    @SerializedName("assigned_supervisor_code")
    val assignedSupervisorCode: String? = null,
    @SerializedName("assigned_supervisor_name")
    val assignedSupervisorName: String? = null,
    @SerializedName("completed_at")
    val completedAt: String? = null,
    @SerializedName("action_notes")
    val actionNotes: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null
)
