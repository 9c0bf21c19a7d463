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
) {
    // The number an overlay action is sent for: the incident for an SOS, the breach for a geofence exit.
    val dispatchId: String
        get() = when (kind) {
            CriticalAlertKind.Sos -> incidentNumber ?: code
            CriticalAlertKind.Geofence -> breachNumber ?: code
        }
}
