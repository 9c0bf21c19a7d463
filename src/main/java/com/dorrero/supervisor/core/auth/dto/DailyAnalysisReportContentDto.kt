/*
 * Gson model for the sections of a daily analysis report, each mapped from a snake_case JSON key.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Every section defaults to null, and one missing from the JSON stays null. Apart from incidents,
 * sections are loose maps or lists of maps, so readers must look up keys by name and cast the
 * values themselves.
 */
data class DailyAnalysisReportContentDto(
    @SerializedName("security_coverage") val securityCoverage: Map<String, Any?>? = null,
    @SerializedName("guard_report_summary") val guardReportSummary: List<Map<String, Any?>>? = null,
    @SerializedName("patrol_summary") val patrolSummary: Map<String, Any?>? = null,
    @SerializedName("incidents") val incidents: DailyAnalysisReportIncidentsDto? = null,
    @SerializedName("alerts_exceptions") val alertsExceptions: List<Map<String, Any?>>? = null,
    @SerializedName("key_observations") val keyObservations: List<Map<String, Any?>>? = null,
    @SerializedName("outstanding_items") val outstandingItems: List<Map<String, Any?>>? = null,
    @SerializedName("source_guard_logs") val sourceGuardLogs: List<Map<String, Any?>>? = null
)
