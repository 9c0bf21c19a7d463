/*
 * Holds one incident summary read from JSON, with each property bound to a snake_case key through
 * Gson's SerializedName annotation. Only incidentNumber is required at construction, and every
 * other field defaults to null so partial records can be built. Timestamps such as reportedAt,
 * acknowledgedAt and resolvedAt stay raw strings, so any parsing or ordering happens wherever they
 * are read.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * The acknowledgement and resolution objects use the same action DTO type as the actions list, and
 * flat fields such as acknowledgedBy and resolutionNote sit beside them. Readers must decide which
 * one to trust when both are present. The media and actions lists may be null, not just empty.
 */
data class BootstrapIncidentSummaryDto(
    @SerializedName("incident_number")
    val incidentNumber: String,
    @SerializedName("site_code")
    val siteCode: String? = null,
    @SerializedName("site_name")
    val siteName: String? = null,
    @SerializedName("employee_id")
    val employeeId: String? = null,
    @SerializedName("guard_name")
    val guardName: String? = null,
    @SerializedName("shift_code")
    val shiftCode: String? = null,
    @SerializedName("patrol_run_number")
    val patrolRunNumber: String? = null,
    @SerializedName("patrol_route_checkpoint_code")
    val patrolRouteCheckpointCode: String? = null,
    @SerializedName("checkpoint_code")
    val checkpointCode: String? = null,
    @SerializedName("incident_type")
    val incidentType: String? = null,
    @SerializedName("category")
    val category: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("operator_status")
    val operatorStatus: String? = null,
    @SerializedName("severity")
    val severity: String? = null,
    @SerializedName("priority")
    val priority: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("notes")
    val notes: String? = null,
    @SerializedName("media")
    val media: List<BootstrapIncidentMediaDto>? = null,
    @SerializedName("actions")
    val actions: List<BootstrapIncidentActionDto>? = null,
    @SerializedName("acknowledgement")
    val acknowledgement: BootstrapIncidentActionDto? = null,
    @SerializedName("acknowledged_by")
    val acknowledgedBy: String? = null,
    @SerializedName("acknowledged_at")
    val acknowledgedAt: String? = null,
    @SerializedName("resolution")
    val resolution: BootstrapIncidentActionDto? = null,
    @SerializedName("resolution_note")
    val resolutionNote: String? = null,
    @SerializedName("resolved_by")
    val resolvedBy: String? = null,
    @SerializedName("reported_at")
    val reportedAt: String? = null,
    @SerializedName("resolved_at")
    val resolvedAt: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null
)
