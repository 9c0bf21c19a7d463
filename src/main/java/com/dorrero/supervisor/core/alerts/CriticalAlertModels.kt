/*
 * Turns a session's incidents and breach alerts into critical alert models: unresolved SOS
 * incidents, and geofence exits that are open or escalated with lapsed authorization, are
 * filtered, mapped and merged into one ordered list. highestPriorityCriticalAlert reads that order
 * to pick a single alert. Private helpers compare types and statuses after trimming and
 * US-lowercasing, and turn snake_case values into title-cased labels.
 */
package com.dorrero.supervisor.core.alerts

import com.dorrero.supervisor.core.auth.model.AuthSession
import com.dorrero.supervisor.core.auth.model.BreachAlertSummary
import com.dorrero.supervisor.core.auth.model.IncidentSummary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun AuthSession.activeCriticalAlerts(): List<CriticalAlertModel> {
    val sosAlerts = incidents
        .filter { it.isActiveSosEmergency() }
        .map { it.toCriticalAlert() }

    val geofenceAlerts = breachAlerts
        .filter { it.isActiveGeofenceExit() }
        .map { it.toCriticalAlert() }

    // Unacknowledged alerts come first, then SOS before geofence, then reportedAt compared as
    // plain text, where a missing time sorts as an empty string ahead of any set one.
    return (sosAlerts + geofenceAlerts)
        .sortedWith(
            compareBy<CriticalAlertModel> {
                if (it.isAcknowledged) 1 else 0
            }
                .thenBy {
                    if (it.kind == CriticalAlertKind.Sos) 0 else 1
                }
                .thenBy { it.reportedAt.orEmpty() },
        )
}

/**
 * Depends on the order from activeCriticalAlerts: the first unacknowledged alert wins, otherwise
 * the first acknowledged one; an empty list gives null.
 */
fun List<CriticalAlertModel>.highestPriorityCriticalAlert(): CriticalAlertModel? =
    firstOrNull { !it.isAcknowledged } ?: firstOrNull()

/**
 * A non-blank operatorStatus overrides status. When both are null the incident counts as
 * unresolved.
 */
private fun IncidentSummary.isActiveSosEmergency(): Boolean =
    incidentType.normalized() == "sos_emergency" &&
        !(operatorStatus?.takeIf { it.isNotBlank() } ?: status).isResolvedStatus()

private fun IncidentSummary.toCriticalAlert(): CriticalAlertModel {
    // A non-blank operatorStatus is shown verbatim, otherwise status is relabelled, e.g.
    // "in_progress" becomes "In Progress"; isAcknowledged is read from this same text.
    val displayStatus = operatorStatus
        ?.takeIf { it.isNotBlank() }
        ?: status?.toDisplayLabel()
        ?: "Open"

    return CriticalAlertModel(
        key = "sos:$incidentNumber",
        kind = CriticalAlertKind.Sos,
        code = incidentNumber,
        title = title?.takeIf { it.isNotBlank() } ?: "SOS Emergency",
        status = displayStatus,
        severity = severity?.toDisplayLabel() ?: priority?.toDisplayLabel(),
        guardLine = listOfNotNull(guardName, employeeId).joinToString(" - ").ifBlank { "Guard unavailable" },
        siteLine = listOfNotNull(siteName, siteCode).joinToString(" - ").ifBlank { "Site unavailable" },
        reportedAt = reportedAt ?: createdAt,
        detail = description ?: notes,
        incidentNumber = incidentNumber,
        breachNumber = null,
        isAcknowledged = displayStatus.isAcknowledgedStatus(),
    )
}

private fun BreachAlertSummary.isActiveGeofenceExit(): Boolean {
    val normalizedType = breachType.normalized()
    val normalizedStatus = status.normalized()

    if (normalizedType != "geofence_exit") {
        return false
    }

    // An escalated breach stays active only while its authorization expiry is missing, blank or
    // already past.
    return when (normalizedStatus) {
        "open" -> true
        "escalated" -> {
            val expiresAt = authorizationExpiresAt
            expiresAt.isNullOrBlank() || isPastIsoTimestamp(expiresAt)
        }
        else -> false
    }
}

private fun BreachAlertSummary.toCriticalAlert(): CriticalAlertModel =
    CriticalAlertModel(
        key = "geofence:$breachNumber",
        kind = CriticalAlertKind.Geofence,
        code = breachNumber,
        title = "Geofence Exit",
        status = status?.toDisplayLabel() ?: "Open",
        severity = severity?.toDisplayLabel(),
        guardLine = listOfNotNull(guardName, employeeId).joinToString(" - ").ifBlank { "Guard unavailable" },
        siteLine = listOfNotNull(siteName, siteCode).joinToString(" - ").ifBlank { "Site unavailable" },
        reportedAt = createdAt ?: updatedAt,
        detail = notes,
        incidentNumber = incidentNumber,
        breachNumber = breachNumber,
        isAcknowledged = false,
        authorizationExpiresAt = authorizationExpiresAt,
    )

private fun String?.isResolvedStatus(): Boolean =
    normalized() in setOf("resolved", "closed", "completed", "cancelled", "dismissed", "false_alarm")

private fun String?.isAcknowledgedStatus(): Boolean =
    normalized() in setOf("acknowledged")

private fun String?.normalized(): String =
    this.orEmpty().trim().lowercase(Locale.US)

// Unparseable timestamps count as already expired.
private fun isPastIsoTimestamp(value: String): Boolean =
    runCatching {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // pattern needs milliseconds and a literal Z, so other ISO forms fail and count as
        // expired.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.parse(value)
    }.getOrNull()?.let { parsed -> parsed.before(Date()) || parsed == Date() } ?: true

/**
 * Underscores become spaces, empty words are dropped and each word's lowercase first letter is
 * title-cased: "false_alarm" gives "False Alarm", "IN_PROGRESS" gives "IN PROGRESS".
 */
private fun String.toDisplayLabel(): String =
    trim()
        .replace('_', ' ')
        .split(' ')
        .filter { it.isNotBlank() }
        .joinToString(" ") { part ->
            part.replaceFirstChar { char ->
                if (char.isLowerCase()) char.titlecase(Locale.US) else char.toString()
            }
        }
