/*
 * Patrol exception record: number, status and reason are required; note, time, coordinates,
 * accuracy and review fields may be null.
 */
package com.dorrero.supervisor.core.auth.model

data class SupervisorPatrolException(
  val exceptionNumber: String,
  val status: String,
  val reason: String,
  val reasonNote: String?,
  val submittedAt: String?,
  val latitude: Double?,
  val longitude: Double?,
  val accuracyMeters: Double?,
  val reviewedBy: String?,
  val reviewedAt: String?,
  val supervisorNote: String?
)
