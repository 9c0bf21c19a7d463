/*
 * Four dashboard counts, each defaulting to zero when not supplied.
 */
package com.dorrero.supervisor.core.auth.model

data class SupervisorDashboardSummary(
  val assignedSitesCount: Int = 0,
  val activeGuardsCount: Int = 0,
  val openIncidentsCount: Int = 0,
  val breachAlertsCount: Int = 0
)
