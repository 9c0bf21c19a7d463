/*
 * Classifies incident summaries by keyword search over lowercased status and severity text, then
 * tallies them. Resolution words win: each open, active or critical check first excludes resolved
 * incidents. Substring matching means one incident can count in several tallies.
 */
package com.dorrero.supervisor.core.incidents

import com.dorrero.supervisor.core.auth.model.IncidentSummary
import java.util.Locale

/**
 * Walks the list three times, and because the counts overlap, open plus active can exceed the list
 * size.
 */
fun List<IncidentSummary>.operationalIncidentCounters(): IncidentOperationalCounters =
    IncidentOperationalCounters(
        open = count { it.isOpenIncidentForOperator() },
        active = count { it.isActiveIncidentForOperator() },
        critical = count { it.isCriticalIncidentForOperator() },
    )

fun IncidentSummary.isOpenIncidentForOperator(): Boolean =
    !isResolvedIncidentForOperator() && incidentStatusText().let { status ->
        status.isBlank() ||
            status.contains("open") ||
            status.contains("reported") ||
            status.contains("pending") ||
            status.contains("active")
    }

/**
 * Same as open but also accepts "acknowledged", so the status "Acknowledged" is active but not
 * open.
 */
fun IncidentSummary.isActiveIncidentForOperator(): Boolean {
    if (isResolvedIncidentForOperator()) return false
    val status = incidentStatusText()
    return status.isBlank() ||
        status.contains("open") ||
        status.contains("acknowledged") ||
        status.contains("active") ||
        status.contains("pending") ||
        status.contains("reported")
}

/**
 * Both status fields are searched together, so "closed" in either one resolves the incident.
 */
fun IncidentSummary.isResolvedIncidentForOperator(): Boolean {
    val status = incidentStatusText()
    return status.contains("resolved") ||
        status.contains("closed") ||
        status.contains("complete") ||
        status.contains("cancelled") ||
        status.contains("dismissed") ||
        status.contains("false alarm") ||
        status.contains("false_alarm")
}

fun IncidentSummary.isCriticalIncidentForOperator(): Boolean {
    if (isResolvedIncidentForOperator()) return false
    // Severity and priority are joined, so "High" in either one marks the incident critical.
    val severity = "${severity.orEmpty()} ${priority.orEmpty()}".lowercase(Locale.US)
    return severity.contains("critical") ||
        severity.contains("high") ||
        severity.contains("urgent")
}

/**
 * Null fields produce " ", which is blank, and open and active count a blank status as matching.
 */
private fun IncidentSummary.incidentStatusText(): String =
    "${operatorStatus.orEmpty()} ${status.orEmpty()}".lowercase(Locale.US)
