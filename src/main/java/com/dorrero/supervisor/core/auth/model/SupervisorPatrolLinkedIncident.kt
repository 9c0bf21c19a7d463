/*
 * Incident linked to a patrol; only the incident number is non-null, and every other field,
 * including both checkpoint codes, may be null.
 */
package com.dorrero.supervisor.core.auth.model

data class SupervisorPatrolLinkedIncident(
  val incidentNumber: String,
  val incidentType: String?,
  val severity: String?,
  val status: String?,
  val operatorStatus: String?,
  val title: String?,
  val reportedAt: String?,
  val checkpointCode: String?,
  val routeCheckpointCode: String?
)
