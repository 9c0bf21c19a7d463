/*
 * Carries one daily analysis report as an immutable value: site, client and supervisor, reporting
 * window, status, content, publication and acknowledgement details.
 */
package com.dorrero.supervisor.core.auth.model

/**
 * Dates and times stay plain unparsed strings, and the supervisor, publisher and acknowledger
 * fields may be null.
 */
data class DailyAnalysisReportSummary(
    val reportNumber: String,
    val siteCode: String,
    val siteName: String,
    val clientCode: String,
    val clientName: String,
    val supervisorCode: String?,
    val supervisorName: String?,
    val reportingDate: String,
    val windowStart: String,
    val windowEnd: String,
    val reportStatus: String,
    val content: DailyAnalysisReportContent,
    val supervisorFinalNote: String?,
    val publishedBy: String?,
    val publishedAt: String?,
    val acknowledgementStatus: String,
    val acknowledgedBy: String?,
    val acknowledgedAt: String?,
    val createdAt: String,
    val updatedAt: String
)
