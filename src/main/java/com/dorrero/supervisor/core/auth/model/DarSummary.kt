/*
 * Immutable record of one DAR: site, guard, shift, statuses, entry count and timestamps kept as
 * strings.
 */
package com.dorrero.supervisor.core.auth.model

/**
 * Only reportContent has a default, a no-argument DarReportContent.
 */
data class DarSummary(
    val darNumber: String,
    val siteCode: String?,
    val siteName: String?,
    val employeeId: String?,
    val guardName: String?,
    val shiftCode: String?,
    val status: String?,
    val reviewStatus: String?,
    val entryCount: Int,
    val reportContent: DarReportContent = DarReportContent(),
    val submittedAt: String?,
    val createdAt: String?
)
