/*
 * Three incident tallies produced by operationalIncidentCounters over a list.
 */
package com.dorrero.supervisor.core.incidents

data class IncidentOperationalCounters(
    val open: Int,
    val active: Int,
    val critical: Int,
)
