/*
 * Shows a supervisor's incidents either as a filterable list of cards or, once one is picked, as a
 * detail view with Acknowledge and Resolve controls. The choice is kept as an incident number, and
 * on every recomposition that number is looked up again in the incoming list, so refreshed data
 * replaces what is displayed. A LaunchedEffect loads patrols through onLoadPatrols and keeps the
 * one whose run number matches the selected incident, for the detail card. The screen holds no
 * incident data of its own: actions go out through the callbacks, and their outcome comes back
 * through the parameters and messages.
 */
package com.dorrero.supervisor.ui.screens.incidents

import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.IncidentSummary
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary
import com.dorrero.supervisor.core.incidents.isActiveIncidentForOperator
import com.dorrero.supervisor.core.incidents.isCriticalIncidentForOperator
import com.dorrero.supervisor.core.incidents.isOpenIncidentForOperator
import com.dorrero.supervisor.core.incidents.isResolvedIncidentForOperator
import com.dorrero.supervisor.ui.components.SupervisorCard
import com.dorrero.supervisor.ui.components.SupervisorFilterRow
import com.dorrero.supervisor.ui.components.SupervisorScreenHeader
import com.dorrero.supervisor.ui.components.SupervisorTextField
import com.dorrero.supervisor.ui.theme.StitchGreen
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchRed
import com.dorrero.supervisor.ui.theme.StitchText

/**
 * The list-view filter choices; label is the text shown in SupervisorFilterRow, and matches()
 * turns each entry into a test on an incident.
 */
private enum class IncidentFilter(val label: String) {
    All("All Incidents"),
    Critical("Critical"),
    Active("Active"),
    Resolved("Resolved")
}

/**
 * Incident queue from bootstrap with a detail view. onAcknowledgeRequested acknowledges the incident
 * (its action history gains the acknowledgement); resolve needs a note. detailRefreshToken changes
 * after each incident action, which clears the note and reloads the linked patrol.
 */
@Composable
fun IncidentsScreen(
    incidents: List<IncidentSummary>,
    moduleEnabled: Boolean,
    isRefreshing: Boolean,
    isResolving: Boolean,
    actionMessage: String?,
    actionErrorMessage: String?,
    refreshErrorMessage: String?,
    detailRefreshToken: Int,
    onBack: () -> Unit,
    onRefreshRequested: () -> Unit,
    onLoadPatrols: suspend () -> List<SupervisorPatrolLiveSummary>,
    onAcknowledgeRequested: (String) -> Unit,
    onResolveRequested: (incidentNumber: String, resolutionNote: String) -> Unit,
) {
    // Plain remember keeps these values across recompositions only; they are not saved the way
    // rememberSaveable would save them.
    var filter by remember { mutableStateOf(IncidentFilter.All) }
    // Null means the list view; a non-null number means the detail view of that incident.
    var selectedNumber by remember { mutableStateOf<String?>(null) }
    // Keyed on both values, so the note starts empty whenever another incident is opened, when
    // going back and reopening the same one (the key passes through null), and after each action
    // changes detailRefreshToken.
    var resolutionNote by remember(detailRefreshToken, selectedNumber) { mutableStateOf("") }
    // Not keyed, so only the effect below changes it; until a new load returns, the previous
    // patrol stays in it.
    var linkedPatrol by remember { mutableStateOf<SupervisorPatrolLiveSummary?>(null) }
    // If a refresh drops the selected incident, this is null and the list shows again even though
    // selectedNumber is still set; if the incident comes back, its detail view returns.
    val selected = incidents.firstOrNull { it.incidentNumber == selectedNumber }

    // Restarts when the selected run number or the refresh token changes, so an action reloads the
    // patrol even for the same run; going back to the list gives a null run and clears
    // linkedPatrol.
    LaunchedEffect(selected?.patrolRunNumber, detailRefreshToken) {
        val runNumber = selected?.patrolRunNumber
        linkedPatrol = if (runNumber == null) null else {
            // The full patrol list is fetched and searched here by run number; a thrown error
            // becomes null, which just hides the Patrol line.
            runCatching { onLoadPatrols() }.getOrNull()?.firstOrNull { it.runNumber == runNumber }
        }
    }

    // The subtitle counts active incidents across the whole list, whatever filter is chosen.
    Scaffold(
        topBar = {
            SupervisorScreenHeader(
                title = "Incidents",
                subtitle = "${incidents.count { it.isActiveIncidentForOperator() }} active incidents",
                onBack = onBack,
                isRefreshing = isRefreshing,
                onRefresh = onRefreshRequested,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The three messages are shown above everything else, in the list view, in the detail
            // view and when the module is off.
            refreshErrorMessage?.let { Text(it, color = StitchRed) }
            actionMessage?.let { Text(it, color = StitchGreen) }
            actionErrorMessage?.let { Text(it, color = StitchRed) }
            // A disabled module wins over a selection, so no detail or action is reachable.
            if (!moduleEnabled) {
                Text("Incident module is not enabled for this supervisor.", color = StitchMuted)
            } else if (selected != null) {
                // Clearing the number returns to the list; filter keeps its value.
                OutlinedButton(onClick = { selectedNumber = null }) { Text("Back to incidents") }
                IncidentDetail(selected, linkedPatrol)
                // isResolving also blocks this button, so no acknowledge can start while an action
                // is in flight.
                if (selected.isOpenIncidentForOperator()) {
                    Button(onClick = { onAcknowledgeRequested(selected.incidentNumber) }, enabled = !isResolving) {
                        Text("Acknowledge")
                    }
                }
                // Checked separately from the open test above, so an incident can show Acknowledge
                // and Resolve together.
                if (!selected.isResolvedIncidentForOperator()) {
                    SupervisorTextField(
                        value = resolutionNote,
                        onValueChange = { resolutionNote = it },
                        label = "Resolution note",
                        singleLine = false,
                    )
                    // Needs a non-blank note, and the note is trimmed before it is sent: "  done
                    // \n" sends "done", while a note of only spaces keeps the button disabled.
                    Button(
                        onClick = { onResolveRequested(selected.incidentNumber, resolutionNote.trim()) },
                        enabled = !isResolving && resolutionNote.isNotBlank(),
                    ) { Text("Resolve") }
                }
            } else {
                // Picking a filter only changes the local filter state; the incident list itself
                // is left unchanged.
                SupervisorFilterRow(IncidentFilter.entries, filter, { it.label }, { filter = it })
                // Recomputed on each recomposition from the current incidents and filter.
                val visibleIncidents = incidents.filter { it.matches(filter) }
                // Also shown when incidents itself is empty.
                if (visibleIncidents.isEmpty()) {
                    Text("No incidents to show.", color = StitchMuted)
                }
                // A tap opens the detail view by storing the incident's number.
                visibleIncidents.forEach { incident ->
                    SupervisorCard(modifier = Modifier.clickable { selectedNumber = incident.incidentNumber }) {
                        // Title falls back to the incident type, then to the number, so the
                        // headline is never empty.
                        Text(incident.title ?: incident.incidentType ?: incident.incidentNumber, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text(incident.incidentNumber, color = StitchMuted)
                        // Prefers operatorStatus over status and severity over priority, and drops
                        // nulls: operatorStatus "acknowledged", severity null, priority "high" and
                        // siteName null give "acknowledged · high".
                        Text(
                            listOfNotNull(incident.operatorStatus ?: incident.status, incident.severity ?: incident.priority, incident.siteName)
                                .joinToString(" · "),
                            color = StitchText,
                        )
                        // Shows the raw timestamp string, unformatted; with neither value it shows
                        // an empty line.
                        Text(incident.reportedAt ?: incident.createdAt ?: "", color = StitchMuted)
                    }
                }
            }
        }
    }
}

/**
 * Stateless; draws a facts card, a Media card only when there is media, and a History card that is
 * always present.
 */
@Composable
private fun IncidentDetail(incident: IncidentSummary, linkedPatrol: SupervisorPatrolLiveSummary?) {
    SupervisorCard {
        Text(incident.title ?: incident.incidentType ?: incident.incidentNumber, color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        DetailLine("Number", incident.incidentNumber)
        // When both parts are null the join gives "", which DetailLine hides.
        DetailLine("Type", listOfNotNull(incident.incidentType, incident.category).joinToString(" / "))
        // distinct() shows a matching pair once: "resolved" and "resolved" give "resolved", while
        // "acknowledged" and "open" give "acknowledged / open".
        DetailLine("Status", listOfNotNull(incident.operatorStatus, incident.status).distinct().joinToString(" / "))
        DetailLine("Severity", listOfNotNull(incident.severity, incident.priority).joinToString(" / "))
        DetailLine("Site", listOfNotNull(incident.siteName, incident.siteCode).joinToString(" - "))
        DetailLine("Guard", listOfNotNull(incident.guardName, incident.employeeId).joinToString(" - "))
        DetailLine("Shift", incident.shiftCode)
        DetailLine("Description", incident.description)
        DetailLine("Notes", incident.notes)
        DetailLine("Reported", incident.reportedAt ?: incident.createdAt)
        DetailLine("Acknowledged", listOfNotNull(incident.acknowledgedBy, incident.acknowledgedAt).joinToString(" · "))
        DetailLine("Resolved", listOfNotNull(incident.resolvedBy, incident.resolvedAt).joinToString(" · "))
        DetailLine("Resolution note", incident.resolutionNote)
        DetailLine("Patrol run", incident.patrolRunNumber)
        DetailLine("Checkpoint", incident.checkpointCode ?: incident.patrolRouteCheckpointCode)
        // Only shown once the effect has found the linked patrol; the percentage part is never
        // null, so the line is never left out for being blank.
        linkedPatrol?.let { patrol ->
            DetailLine("Patrol", listOfNotNull(patrol.routeName ?: patrol.routeCode, patrol.runStatus, "${patrol.completionPercentage}%").joinToString(" · "))
        }
    }
    // Without media, no Media card is drawn.
    if (incident.media.isNotEmpty()) {
        SupervisorCard {
            Text("Media", color = StitchText, fontWeight = FontWeight.Bold)
            incident.media.forEach { media ->
                Text(
                    listOfNotNull(media.mediaType, media.fileName ?: media.mediaNumber, media.capturedAt, media.notes).joinToString(" · "),
                    color = StitchMuted,
                )
            }
        }
    }
    SupervisorCard {
        Text("History", color = StitchText, fontWeight = FontWeight.Bold)
        if (incident.actions.isEmpty()) {
            Text("No actions recorded.", color = StitchMuted)
        }
        // When every field is null the joined text is empty, and ifBlank falls back to the action
        // number.
        incident.actions.forEach { action ->
            Text(
                listOfNotNull(action.actionType, action.actionStatus, action.assignedSupervisorName, action.completedAt ?: action.createdAt, action.actionNotes)
                    .joinToString(" · ")
                    .ifBlank { action.actionNumber },
                color = StitchMuted,
            )
        }
    }
}

/**
 * One "Label: value" line; blank or null values are left out.
 */
@Composable
private fun DetailLine(label: String, value: String?) {
    // isNullOrBlank also smart-casts value to a non-null String for the Text below.
    if (!value.isNullOrBlank()) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("$label:", color = StitchMuted)
            Text(value, color = StitchText)
        }
    }
}

/**
 * Each filter entry maps to one of the shared operator tests from core.incidents; All accepts
 * every incident.
 */
private fun IncidentSummary.matches(filter: IncidentFilter): Boolean =
    when (filter) {
        IncidentFilter.All -> true
        IncidentFilter.Critical -> isCriticalIncidentForOperator()
        IncidentFilter.Active -> isActiveIncidentForOperator()
        IncidentFilter.Resolved -> isResolvedIncidentForOperator()
    }
