package com.dorrero.supervisor.core.alerts

/**
 * Times are kept as strings, and nothing here parses or validates them.
 */
data class CriticalAlertModel(
    val key: String,
    val kind: CriticalAlertKind,
    val code: String,
    val title: String,
    val status: String,
    val severity: String?,
    val guardLine: String,
    val siteLine: String,
    val reportedAt: String?,
    val detail: String?,
    val incidentNumber: String?,
    val breachNumber: String?,
    val isAcknowledged: Boolean,
    val authorizationExpiresAt: String? = null,
)
