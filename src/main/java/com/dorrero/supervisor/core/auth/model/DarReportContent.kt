/*
 * Holds a report's four optional text sections, each defaulting to null.
 */
package com.dorrero.supervisor.core.auth.model

data class DarReportContent(
    val summary: String? = null,
    val observations: String? = null,
    val issues: String? = null,
    val additionalNotes: String? = null
)
