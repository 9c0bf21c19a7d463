/*
 * Holds one incident's details as an immutable value: its number, site, guard and shift, type and
 * status fields, text, attached media and actions, acknowledgement and resolution details,
 * timestamps and patrol checkpoint references.
 */
package com.dorrero.supervisor.core.auth.model

/**
 * Only incidentNumber is non-null; media and actions default to empty lists and the
 * acknowledgement, resolution and patrol fields default to null, while reportedAt, resolvedAt and
 * createdAt stay unparsed strings.
 */
data class IncidentSummary(
    val incidentNumber: String,
    val siteCode: String?,
    val siteName: String?,
    val employeeId: String?,
    val guardName: String?,
    val shiftCode: String?,
    val incidentType: String?,
    val category: String?,
    val status: String?,
    val operatorStatus: String?,
    val severity: String?,
    val priority: String?,
    val title: String?,
    val description: String?,
    val notes: String?,
    val media: List<IncidentMediaSummary> = emptyList(),
    val actions: List<IncidentActionSummary> = emptyList(),
    val acknowledgement: IncidentActionSummary? = null,
    val acknowledgedBy: String? = null,
    val acknowledgedAt: String? = null,
    val resolution: IncidentActionSummary? = null,
    val resolutionNote: String? = null,
    val resolvedBy: String? = null,
    val reportedAt: String?,
    val resolvedAt: String?,
    val createdAt: String?,
    val patrolRunNumber: String? = null,
    val patrolRouteCheckpointCode: String? = null,
    val checkpointCode: String? = null,
)
