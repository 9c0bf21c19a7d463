/*
 * Immutable record of one incident action; only actionNumber is required, other fields may be
 * null.
 */
package com.dorrero.supervisor.core.auth.model

data class IncidentActionSummary(
    val actionNumber: String,
    val actionType: String?,
    val actionStatus: String?,
    val assignedSupervisorCode: String?,
    val assignedSupervisorName: String?,
    val completedAt: String?,
    val actionNotes: String?,
    val createdAt: String?
)
