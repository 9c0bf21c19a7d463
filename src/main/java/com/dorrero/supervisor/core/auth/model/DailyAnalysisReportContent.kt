/*
 * Holds the sections of a daily report as loosely typed maps and lists of maps.
 */
package com.dorrero.supervisor.core.auth.model

/**
 * Each section defaults to empty, so callers pass only the sections they have; only the two
 * incident lists forbid null map values.
 */
data class DailyAnalysisReportContent(
    val securityCoverage: Map<String, Any?> = emptyMap(),
    val guardReportSummary: List<Map<String, Any?>> = emptyList(),
    val patrolSummary: Map<String, Any?> = emptyMap(),
    val resolvedIncidents: List<Map<String, Any>> = emptyList(),
    val outstandingIncidents: List<Map<String, Any>> = emptyList(),
    val alertsExceptions: List<Map<String, Any?>> = emptyList(),
    val keyObservations: List<Map<String, Any?>> = emptyList(),
    val outstandingItems: List<Map<String, Any?>> = emptyList(),
    val sourceGuardLogs: List<Map<String, Any?>> = emptyList(),
)
