/*
 * Turns a push's string data map into a critical-alert payload, with blank values becoming null,
 * and derives from it whether the push is a critical alert, whether it is an SOS emergency, and
 * which key identifies it for deduplication. The parser fills the data class, and its flags rely
 * on the private type sets and the normalizer at the end.
 */
package com.dorrero.supervisor.core.notifications

internal data class CriticalAlertPushPayload(
    val type: String?,
    val incidentNumber: String?,
    val breachNumber: String?,
    val notificationNumber: String?,
    val severity: String?,
    val incidentType: String? = null,
    val priority: String? = null,
    val notificationTitle: String? = null,
    val notificationBody: String? = null,
) {
    /**
     * Any incident or breach number makes the push critical, even when type is absent or not in
     * criticalTypes.
     */
    val isCriticalAlert: Boolean
        get() = incidentNumber != null ||
            breachNumber != null ||
            type in criticalTypes

    /**
     * Type must match sosTypes exactly, but incidentType is trimmed and lowercased, so "
     * SOS_Emergency " also counts when an incident number is present.
     */
    val isSosEmergency: Boolean
        get() = incidentNumber != null &&
            (type in sosTypes || incidentType.normalized() == "sos_emergency")

    // Identifier used to deduplicate repeated pushes for the same alert.
    val stableKey: String
        get() = notificationNumber
            ?: incidentNumber?.let { "incident:$it" }
            ?: breachNumber?.let { "breach:$it" }
            ?: type
            ?: "critical_alert"
}

/**
 * Turning blanks into null lets stableKey and both flags fall through to their next source instead
 * of using an empty value.
 */
internal fun parseCriticalAlertPushPayload(data: Map<String, String>) =
    CriticalAlertPushPayload(
        type = data["type"]?.takeIf { it.isNotBlank() },
        incidentNumber = data["incident_number"]?.takeIf { it.isNotBlank() },
        breachNumber = data["breach_number"]?.takeIf { it.isNotBlank() },
        notificationNumber = data["notification_number"]?.takeIf { it.isNotBlank() },
        severity = data["severity"]?.takeIf { it.isNotBlank() },
        incidentType = data["incident_type"]?.takeIf { it.isNotBlank() },
        priority = data["priority"]?.takeIf { it.isNotBlank() },
        notificationTitle = data["notification_title"]?.takeIf { it.isNotBlank() },
        notificationBody = data["notification_body"]?.takeIf { it.isNotBlank() },
    )

private val criticalTypes = setOf("incident", "geofence_breach", "sos_emergency", "critical_alert")

private val sosTypes = setOf("sos_emergency", "critical_sos")

private fun String?.normalized(): String = this?.trim()?.lowercase().orEmpty()
