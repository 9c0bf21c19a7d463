/*
 * Gson model of an incident linked to a patrol, identified by incidentNumber. Every other field is
 * optional and is null when its key is missing.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * reportedAt stays a raw string with no date parsing here, and status and operatorStatus are read
 * from separate keys.
 */
data class SupervisorPatrolLinkedIncidentDto(
    @SerializedName("incident_number") val incidentNumber: String,
    @SerializedName("incident_type") val incidentType: String? = null,
    @SerializedName("severity") val severity: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("operator_status") val operatorStatus: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("reported_at") val reportedAt: String? = null,
    @SerializedName("checkpoint_code") val checkpointCode: String? = null,
    @SerializedName("route_checkpoint_code") val routeCheckpointCode: String? = null
)
