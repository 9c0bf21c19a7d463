/*
 * Describes one site by code and name, with nullable statuses and a non-null count of active
 * guards.
 */
package com.dorrero.supervisor.core.auth.model

data class AssignedSiteSummary(
    val siteCode: String,
    val siteName: String,
    val status: String?,
    val coverageStatus: String?,
    val activeGuardsCount: Int
)
