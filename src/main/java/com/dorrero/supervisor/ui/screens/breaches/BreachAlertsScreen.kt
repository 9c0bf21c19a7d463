/*
 * Lists breach alerts under a filter chip row and offers per-alert actions, all reported upward
 * through callbacks. Private extensions at the bottom normalize status and severity strings and
 * decide which alerts count as open, which filter each falls into and which label the main action
 * button shows. At most one alert at a time has its temporary-exit panel open, tracked by breach
 * number along with the chosen minutes and note. Messages and busy flags come from the caller, so
 * an action's outcome appears only once the caller passes it back.
 */
package com.dorrero.supervisor.ui.screens.breaches

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.BreachAlertSummary
import com.dorrero.supervisor.ui.components.SupervisorCard
import com.dorrero.supervisor.ui.components.SupervisorFilterRow
import com.dorrero.supervisor.ui.components.SupervisorScreenHeader
import com.dorrero.supervisor.ui.components.SupervisorTextField
import com.dorrero.supervisor.ui.theme.StitchGreen
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchRed
import com.dorrero.supervisor.ui.theme.StitchText
import java.util.Locale

/**
 * File-private enum: code outside this file cannot reference it.
 */
private enum class AlertFilter(val label: String) {
    /**
     * Declaration order is the chip order, since the filter row iterates AlertFilter.entries.
     */
    All("All Alerts"),
    High("High"),
    Open("Open"),
    Resolved("Resolved")
}

/**
 * Durations offered for a temporary exit; the first, 10, is the default each time a panel opens.
 */
private val TemporaryExitMinutes = listOf(10, 15, 20, 30)

/**
 * Breach alerts from bootstrap. An open alert can be acknowledged (resolved once acknowledged),
 * dismissed, or given a temporary exit of 10 to 30 minutes with an optional note.
 */
@Composable
fun BreachAlertsScreen(
    alerts: List<BreachAlertSummary>,
    hasBreachModule: Boolean,
    isRefreshingBootstrap: Boolean,
    isSubmittingAction: Boolean,
    actionMessage: String?,
    actionError: String?,
    refreshError: String?,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onActOnBreach: (String) -> Unit,
    onDismissBreach: (String) -> Unit,
    onTemporaryExit: (breachNumber: String, durationMinutes: Int, note: String?) -> Unit,
) {
    // Held with remember, so the filter returns to All and any open exit panel closes when the
    // screen leaves composition and comes back.
    var filter by remember { mutableStateOf(AlertFilter.All) }
    // Breach number of the alert whose exit panel is open, or null when none is; holding a single
    // number keeps it to one panel.
    var exitBreachNumber by remember { mutableStateOf<String?>(null) }
    var exitMinutes by remember { mutableStateOf(TemporaryExitMinutes.first()) }
    var exitNote by remember { mutableStateOf("") }
    // The subtitle counts unresolved alerts in the whole list, not the filtered one, so it does
    // not change with the filter.
    Scaffold(
        topBar = {
            SupervisorScreenHeader(
                title = "Breach Alerts",
                subtitle = "${alerts.count { !it.isResolved() }} open alerts",
                onBack = onBack,
                isRefreshing = isRefreshingBootstrap,
                onRefresh = onRefresh,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Errors and the action message are drawn before the module check, so they show even
            // when the breach module is off.
            refreshError?.let { Text(it, color = StitchRed) }
            actionMessage?.let { Text(it, color = StitchGreen) }
            actionError?.let { Text(it, color = StitchRed) }
            if (!hasBreachModule) {
                Text("Breach module is not enabled for this supervisor.", color = StitchMuted)
            } else {
                SupervisorFilterRow(AlertFilter.entries, filter, { it.label }, { filter = it })
                val visibleAlerts = alerts.filter { it.matches(filter) }
                if (visibleAlerts.isEmpty()) {
                    Text("No breach alerts to show.", color = StitchMuted)
                }
                visibleAlerts.forEach { alert ->
                    SupervisorCard {
                        // Falls back to the breach number when breachType is null, so a missing
                        // type still yields a title.
                        Text(alert.breachType ?: alert.breachNumber, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text(alert.breachNumber, color = StitchMuted)
                        Text("Status: ${alert.status ?: "Unknown"} · Severity: ${alert.severity ?: "Unknown"}", color = StitchText)
                        // Null parts are dropped before joining: name and code give "Name - Code",
                        // either one alone shows by itself, and with both null the empty join
                        // becomes "Unavailable".
                        Text("Site: ${listOfNotNull(alert.siteName, alert.siteCode).joinToString(" - ").ifBlank { "Unavailable" }}", color = StitchText)
                        Text("Guard: ${listOfNotNull(alert.guardName, alert.employeeId).joinToString(" - ").ifBlank { "Unavailable" }}", color = StitchText)
                        alert.attendanceCode?.let { Text("Attendance: $it", color = StitchMuted) }
                        if (alert.latitude != null && alert.longitude != null) {
                            Text("Location: ${alert.latitude}, ${alert.longitude}", color = StitchMuted)
                        }
                        alert.notes?.let { Text("Notes: $it", color = StitchMuted) }
                        alert.incidentNumber?.let { Text("Incident: $it", color = StitchMuted) }
                        if (alert.isAuthorized) {
                            Text("Exit authorized until ${alert.authorizationExpiresAt ?: "unknown"}", color = StitchGreen)
                            alert.authorizationNote?.let { Text("Authorization note: $it", color = StitchMuted) }
                        }
                        Text("Reported: ${alert.createdAt ?: "Unknown"} · Updated: ${alert.updatedAt ?: "Unknown"}", color = StitchMuted)
                        // Alerts whose status is resolved, closed, dismissed or cancelled get no
                        // action buttons.
                        if (!alert.isResolved()) {
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Button(onClick = { onActOnBreach(alert.breachNumber) }, enabled = !isSubmittingAction) {
                                    // One callback serves both steps: the label reads Resolve once
                                    // status is acknowledged and Acknowledge otherwise, but
                                    // onActOnBreach receives only the breach number.
                                    Text(if (alert.isAcknowledged()) "Resolve" else "Acknowledge")
                                }
                                OutlinedButton(onClick = { onDismissBreach(alert.breachNumber) }, enabled = !isSubmittingAction) {
                                    Text("Dismiss")
                                }
                            }
                            // Opening another alert's panel closes this one, since
                            // exitBreachNumber holds a single number.
                            if (exitBreachNumber == alert.breachNumber) {
                                Text("Temporary exit", color = StitchText, fontWeight = FontWeight.SemiBold)
                                SupervisorFilterRow(TemporaryExitMinutes, exitMinutes, { "$it min" }, { exitMinutes = it })
                                SupervisorTextField(value = exitNote, onValueChange = { exitNote = it }, label = "Note")
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // A blank note is sent as null. The panel closes right after
                                    // the callback, before any result is known, so a failure shows
                                    // only through actionError.
                                    Button(
                                        onClick = {
                                            onTemporaryExit(alert.breachNumber, exitMinutes, exitNote.takeIf { it.isNotBlank() })
                                            exitBreachNumber = null
                                        },
                                        enabled = !isSubmittingAction,
                                    ) { Text("Authorize Exit") }
                                    // Cancel stays enabled during a submission; it only closes the
                                    // panel and calls nothing.
                                    TextButton(onClick = { exitBreachNumber = null }) { Text("Cancel") }
                                }
                            } else {
                                // Opening resets minutes to 10 and clears the note, so values from
                                // a panel opened earlier do not carry over.
                                TextButton(
                                    onClick = {
                                        exitBreachNumber = alert.breachNumber
                                        exitMinutes = TemporaryExitMinutes.first()
                                        exitNote = ""
                                    },
                                    enabled = !isSubmittingAction,
                                ) { Text("Temporary Exit") }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A null status becomes an empty string; trimming and lowercasing with Locale.US let " Resolved "
 * match "resolved" whatever the device locale.
 */
private fun BreachAlertSummary.normalizedStatus(): String = status.orEmpty().trim().lowercase(Locale.US)

/**
 * An empty or unrecognized status counts as not resolved, so such alerts are treated as open and
 * get actions.
 */
private fun BreachAlertSummary.isResolved(): Boolean =
    normalizedStatus() in setOf("resolved", "closed", "dismissed", "cancelled")

private fun BreachAlertSummary.isAcknowledged(): Boolean = normalizedStatus() == "acknowledged"

private fun BreachAlertSummary.matches(filter: AlertFilter): Boolean =
    when (filter) {
        AlertFilter.All -> true
        // Severity is matched by substring, so "High", "very high" and "Critical" all pass, while
        // a null severity never does.
        AlertFilter.High -> severity.orEmpty().lowercase(Locale.US).let { it.contains("high") || it.contains("critical") }
        AlertFilter.Open -> !isResolved()
        AlertFilter.Resolved -> isResolved()
    }
