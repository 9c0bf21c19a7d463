/*
 * Holds current shift and coverage counts; all fields default, so it can be built with no
 * arguments.
 */
package com.dorrero.supervisor.core.auth.model

data class SupervisorCoverageSummary(
  val currentShiftCode: String? = null,
  val currentShiftLabel: String? = null,
  val coveredSitesCount: Int = 0,
  val uncoveredSitesCount: Int = 0,
  val activeAssignmentsCount: Int = 0
)
