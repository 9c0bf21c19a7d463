/*
 * Shows supervisors the patrol runs that are in progress and follows one chosen run live. The
 * screen first loads the active runs through the list callbacks. It then polls the selected run
 * every 15 seconds until its status leaves "in_progress", and renders that run as a summary card,
 * a map drawn on a canvas, a checkpoint list and a list of linked incidents. All screen state
 * lives in remembered holders inside PatrolLiveScreen, and the same holders are handed to the
 * load, refresh, selection and review action objects. Results from polling and from exception
 * reviews both pass through mergeLivePatrol, so the selector list and the detail cards show the
 * same summary.
 */
package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolException
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLinkedIncident
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveCheckpoint
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveLocation
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary
import com.dorrero.supervisor.ui.components.SupervisorScreenHeader
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Owns all live-patrol state, starts the first list load and the poll loop, and hosts the review
 * dialog. Three things write the patrol list: the first load (through loadPatrols), each
 * successful poll and each successful review. The last two merge by run number. onOpenIncident
 * defaults to a no-op, so incident rows still accept taps but do nothing unless a handler is
 * passed.
 */
@Composable
fun PatrolLiveScreen(
    moduleEnabled: Boolean,
    refreshErrorMessage: String?,
    onBack: () -> Unit,
    onLoadActivePatrols: suspend () -> List<SupervisorPatrolLiveSummary>,
    onLoadLivePatrol: suspend (String) -> SupervisorPatrolLiveSummary,
    onApproveException: suspend (String, String, String) -> SupervisorPatrolLiveSummary,
    onRejectException: suspend (String, String, String) -> SupervisorPatrolLiveSummary,
    onOpenIncident: (String) -> Unit = {},
) {
    // The review dialog launches its coroutines in this scope. They belong to the composition, so
    // they are cancelled when the screen leaves, not when the dialog closes.
    val scope = rememberCoroutineScope()
    // The holders are handed to the load, refresh, selection and review actions; the delegated
    // properties below read and write the same state.
    val patrolsState = remember { mutableStateOf<List<SupervisorPatrolLiveSummary>>(emptyList()) }
    val selectedRunNumberState = remember { mutableStateOf<String?>(null) }
    val livePatrolState = remember { mutableStateOf<SupervisorPatrolLiveSummary?>(null) }
    val isLoadingListState = remember { mutableStateOf(false) }
    // Seeded once from refreshErrorMessage. remember has no key here, so a later change to that
    // parameter does not reach this state; polls, reviews and the load actions overwrite it
    // instead.
    val errorMessageState = remember { mutableStateOf(refreshErrorMessage) }
    val reviewActionState = remember { mutableStateOf<ExceptionReviewAction?>(null) }
    val reviewNoteState = remember { mutableStateOf("") }
    var patrols by patrolsState
    val selectedRunNumber by selectedRunNumberState
    var livePatrol by livePatrolState
    val isLoadingList by isLoadingListState
    // This flag has no separate holder, unlike the others, so only the poll loop and the review
    // dialog in this function set it.
    var isLoadingLive by remember { mutableStateOf(false) }
    var errorMessage by errorMessageState
    var reviewAction by reviewActionState
    var reviewNote by reviewNoteState

    // Keyed on moduleEnabled: the first composition loads the list, and each toggle cancels any
    // running load and starts a new one.
    LaunchedEffect(moduleEnabled) {
        loadPatrols(moduleEnabled, isLoadingListState, errorMessageState, onLoadActivePatrols, patrolsState, selectedRunNumberState, livePatrolState)
    }

    // Poll the selected run until it is no longer in progress.
    LaunchedEffect(selectedRunNumber, moduleEnabled) {
        // The effect is keyed on the selection and the module flag. Picking another run cancels
        // the current loop, even mid-delay, and starts polling the new run at once. With nothing
        // selected, or with the module off, no polling runs.
        val runNumber = selectedRunNumber ?: return@LaunchedEffect
        if (!moduleEnabled) return@LaunchedEffect
        while (isActive) {
            isLoadingLive = true
            // A failed load does not end the loop. The message is shown and the same run is tried
            // again after the delay, so a short network loss recovers without user action.
            runCatching { onLoadLivePatrol(runNumber) }
                .onSuccess { loaded ->
                    livePatrol = loaded
                    // Merging keeps the selector row's freshness dot and label in step with the
                    // detail cards. It also appends the run if the list did not contain it.
                    patrols = patrols.mergeLivePatrol(loaded)
                    errorMessage = null
                    // Any status other than exactly "in_progress" ends the loop. A finished run
                    // stays on screen but is not polled again until the selection or the module
                    // flag changes. The loading flag is cleared first because the return skips the
                    // reset further down.
                    if (loaded.runStatus != "in_progress") {
                        isLoadingLive = false
                        return@LaunchedEffect
                    }
                }
                .onFailure {
                    errorMessage = it.message ?: "Live patrol could not be refreshed."
                }
            isLoadingLive = false
            // The wait starts only after the load has finished. Requests are therefore 15 s plus
            // the load time apart; for example, a 2 s load gives a request about every 17 s.
            delay(LiveRefreshMillis)
        }
    }

    Scaffold(
        topBar = {
            SupervisorScreenHeader(
                title = "Live Patrol",
                subtitle = "Active patrol location",
                onBack = onBack,
                isRefreshing = isLoadingList || isLoadingLive,
                onRefresh = PatrolLiveRefreshAction(
                    scope, moduleEnabled, isLoadingListState, errorMessageState, onLoadActivePatrols, patrolsState,
                    selectedRunNumberState, livePatrolState, onLoadLivePatrol,
                ),
            )
        },
        containerColor = PatrolBackground,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // With the module off only this notice shows, and the poll effect has already returned
            // early.
            if (!moduleEnabled) {
                StateCard("Patrol module is not enabled for this supervisor.")
            } else {
                // The list load, the poll and a review all write this single message, so the
                // latest failure replaces any earlier one. A successful poll clears it; a
                // successful review here does not.
                errorMessage?.let { StateCard(it, isError = true) }
                ActivePatrolSelector(
                    patrols = patrols,
                    selectedRunNumber = selectedRunNumber,
                    isLoading = isLoadingList,
                    onRefresh = PatrolLiveLoadAction(
                        scope, moduleEnabled, isLoadingListState, errorMessageState, onLoadActivePatrols, patrolsState,
                        selectedRunNumberState, livePatrolState,
                    ),
                    onSelect = PatrolLiveRunSelection(selectedRunNumberState),
                )
                // The list entry is used only until the selected run's live detail has been loaded.
                val selected = livePatrol?.takeIf { it.runNumber == selectedRunNumber } ?: patrols.firstOrNull { it.runNumber == selectedRunNumber }
                // No detail cards render when nothing is selected, or when the chosen run is
                // neither live-loaded nor in the list.
                if (selected != null) {
                    PatrolSummaryCard(selected)
                    PatrolMapCard(selected)
                    CheckpointProgressCard(
                        patrol = selected,
                        onApprove = PatrolLiveExceptionConfirm(selected, reviewActionState, reviewNoteState),
                        onReject = PatrolLiveExceptionDismiss(selected, reviewActionState, reviewNoteState),
                    )
                    LinkedIncidentsCard(selected.linkedIncidents, onOpenIncident)
                } else if (!isLoadingList) {
                    // This notice is hidden while the list is loading, so it does not flash during
                    // a refresh. It also shows when the list has runs but none has been selected
                    // yet.
                    StateCard("No active patrol is currently in progress.")
                }
            }
        }
    }

    // The dialog is open exactly while reviewAction holds a value. Cancel and outside taps clear
    // only the action, so a typed note stays in reviewNote until a review succeeds.
    reviewAction?.let { action ->
        AlertDialog(
            onDismissRequest = { reviewAction = null },
            title = { Text(if (action.approve) "Approve Exception" else "Reject Exception") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(action.exceptionNumber)
                    TextField(
                        value = reviewNote,
                        onValueChange = { reviewNote = it },
                        label = { Text("Optional note") },
                        minLines = 2,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The dialog stays open during the call. On success it closes and the
                            // note is reset. On failure it remains open, and the error goes to the
                            // message card behind it.
                            isLoadingLive = true
                            runCatching {
                                if (action.approve) {
                                    // The note is sent exactly as typed, and an empty note is sent
                                    // as an empty string.
                                    onApproveException(action.runNumber, action.exceptionNumber, reviewNote)
                                } else {
                                    onRejectException(action.runNumber, action.exceptionNumber, reviewNote)
                                }
                            }
                                .onSuccess {
                                    // The returned summary replaces both the live summary and its
                                    // list entry. If polling had already stopped, this does not
                                    // restart it.
                                    livePatrol = it
                                    patrols = patrols.mergeLivePatrol(it)
                                    reviewNote = ""
                                    reviewAction = null
                                }
                                .onFailure { errorMessage = it.message ?: "Exception review failed." }
                            isLoadingLive = false
                        }
                    }
                ) { Text(action.actionLabel) }
            },
            dismissButton = { TextButton(onClick = { reviewAction = null }) { Text("Cancel") } },
        )
    }
}

/**
 * Text colours are internal rather than private, so any file in the same module can reach them.
 */
internal val PatrolText = Color(0xFF0D1117)
internal val PatrolMuted = Color(0xFF5A6068)
/**
 * Pause between the end of one live load and the start of the next: 15 seconds.
 */
private const val LiveRefreshMillis = 15_000L
/**
 * Fixed ARGB colours, not MaterialTheme colours, so the patrol cards keep the same light palette
 * under a dark theme.
 */
private val PatrolBackground = Color(0xFFF5F6F8)
private val PatrolSurface = Color(0xFFFFFFFF)
private val PatrolSoftSurface = Color(0xFFEEF0F3)
private val PatrolBorder = Color(0xFFE1E5EA)
private val PatrolNavy = Color(0xFF071A2C)
private val PatrolGold = Color(0xFFFFCC16)
/**
 * Gold marks the selected row's border, a "stale" freshness and the guard marker on the map.
 */
private val PatrolGreen = Color(0xFF18C45B)
/**
 * Red marks error text and any freshness value other than "live" or "stale".
 */
private val PatrolRed = Color(0xFFC1121F)

/**
 * Card with a refresh button and one tappable row per run. Tapping a row only reports that row's
 * run number through onSelect; the highlight follows whatever selectedRunNumber the caller passes
 * back.
 */
@Composable
private fun ActivePatrolSelector(patrols: List<SupervisorPatrolLiveSummary>, selectedRunNumber: String?, isLoading: Boolean, onRefresh: () -> Unit, onSelect: (String) -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = PatrolSurface, border = BorderStroke(1.dp, PatrolBorder)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Active Patrols", color = PatrolText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                // The button is disabled while a list load runs, so it cannot start a second one.
                // The header refresh is a separate action and is not affected.
                OutlinedButton(onClick =onRefresh, enabled = !isLoading, shape= RoundedCornerShape(12.dp)) {
                    Text(if (isLoading) "Refreshing..." else "Refresh")
                }
            }
            when {
                // The spinner replaces the list only when there is nothing to show yet. A refresh
                // over an existing list keeps the rows and only relabels the button.
                isLoading && patrols.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.size(26.dp), color = PatrolNavy, strokeWidth = 2.dp)
                }
                patrols.isEmpty() -> {
                    Text("No in-progress patrols found.", color = PatrolMuted, style = MaterialTheme.typography.bodyMedium)
                }
                else -> {
                    // Runs are matched to the selection by run number alone, so two entries
                    // sharing a run number would both be highlighted.
                    patrols.forEach { patrol -> PatrolSelectorRow(patrol = patrol, selected = patrol.runNumber == selectedRunNumber,
                        onClick = { onSelect(patrol.runNumber) })
                    }
                }
            }
        }
    }
}

@Composable
private fun PatrolSelectorRow(
    patrol: SupervisorPatrolLiveSummary,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // A selected row gets a pale yellow fill and a gold border; other rows use the soft surface
    // and the normal border.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        color = if (selected) Color(0xFFFFF6CE) else PatrolSoftSurface,
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, if (selected) PatrolGold else PatrolBorder),
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FreshnessDot(patrol.locationFreshness)
            Column(modifier = Modifier.weight(1f)) {
                // The title falls back from route name to route code to run number, so it is never
                // empty.
                Text(
                    patrol.routeName ?: patrol.routeCode ?: patrol.runNumber,
                    color = PatrolText,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Missing parts are skipped rather than left blank. For example, with no guard
                // name, site "North" and run "R-1", the text reads "North - R-1".
                Text(
                    listOfNotNull(patrol.guardName, patrol.siteName, patrol.runNumber).joinToString(" - "),
                    color = PatrolMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Only the first character is upper-cased, so "stale" reads "Stale"; the colour comes
            // from the same value as the dot.
            Text(
                patrol.locationFreshness.replaceFirstChar { it.titlecase() },
                color = freshnessColor(patrol.locationFreshness),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * Read-only card with the run's identity, status, start time, progress and latest ping. Every
 * value is text taken straight from the summary.
 */
@Composable
private fun PatrolSummaryCard(patrol: SupervisorPatrolLiveSummary) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = PatrolSurface,
        border = BorderStroke(1.dp, PatrolBorder),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = patrol.runNumber,
                color = PatrolText,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            // When both name and id are null the joined text is empty and "Unavailable" is shown;
            // with one of them present, that one is shown alone.
            DetailRow(
                label = "Guard",
                value = listOfNotNull(patrol.guardName, patrol.employeeId)
                    .joinToString(" - ")
                    .ifBlank { "Unavailable" },
            )
            DetailRow(
                label = "Site",
                value = listOfNotNull(patrol.siteName, patrol.siteCode)
                    .joinToString(" - ")
                    .ifBlank { "Unavailable" },
            )
            DetailRow(
                label = "Route",
                value = listOfNotNull(patrol.routeName, patrol.routeCode)
                    .joinToString(" - ")
                    .ifBlank { "Unavailable" },
            )
            // Underscores become spaces and the first letter is upper-cased, e.g. "in_progress"
            // becomes "In progress".
            DetailRow("Status", patrol.runStatus.replace("_", " ").replaceFirstChar { it.titlecase() })
            DetailRow("Started", patrol.startTime ?: "Not started")
            DetailRow("Progress", "${patrol.completionPercentage}%")
            // The capture time is shown as received, with no date formatting.
            DetailRow("Latest Ping", patrol.latestLocation?.capturedAt ?: "Unavailable")
        }
    }
}

// Patrol map card: a surface holding a title row with a freshness dot, the live map and a
// status line.
@Composable
private fun PatrolMapCard(patrol: SupervisorPatrolLiveSummary) {
    Surface(
        shape = RoundedCornerShape(18.dp),
        color = PatrolSurface,
        border = BorderStroke(1.dp, PatrolBorder),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Live Map",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = PatrolText,
                    modifier = Modifier.weight(1f),
                )
                FreshnessDot(patrol.locationFreshness)
            }
            LiveMap(patrol.latestLocation, patrol.checkpoints)
            // Freshness values other than "live" and "stale" fall into the unavailable text,
            // matching the red dot chosen by freshnessColor.
            Text(
                when (patrol.locationFreshness) {
                    "live" -> "Guard location is live."
                    "stale" -> "Last guard ping is stale."
                    else -> "Guard location is unavailable."
                },
                color = PatrolMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Plots checkpoints and the guard's last position on a plain canvas scaled to their shared bounds,
 * without map tiles. Checkpoints are drawn in list order and joined by lines.
 */
@Composable
private fun LiveMap(
    location: SupervisorPatrolLiveLocation?,
    checkpoints: List<SupervisorPatrolLiveCheckpoint>
) {
    // A checkpoint missing either coordinate is dropped. It is neither drawn nor used as a line
    // end, so the route line joins the neighbouring checkpoints directly.
    val checkpointPoints = checkpoints.mapNotNull { checkpoint ->
        val latitude = checkpoint.latitude
        val longitude = checkpoint.longitude
        if (latitude == null || longitude == null) null else MapPoint(latitude, longitude, checkpoint.verified)
    }
    // The guard point's verified flag is never read for colour; the guard marker always uses its
    // own gold and navy rings.
    val guardPoint = location?.let { MapPoint(it.latitude, it.longitude, true) }
    // Bounds are computed over the guard point as well, so the guard marker always falls inside
    // the canvas.
    val allPoints = checkpointPoints + listOfNotNull(guardPoint)
    Box(
        Modifier
            .fillMaxWidth()
            .height(260.dp)
            .background(PatrolSoftSurface, RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        if (allPoints.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No live coordinates available.", color = PatrolMuted, style = MaterialTheme.typography.bodyMedium)
            }
        } else {
            Canvas(Modifier.fillMaxSize()) {
                // Route lines between consecutive checkpoints, then checkpoint rings, then the guard marker on top.
                val bounds = boundsFor(allPoints)
                // off is built from checkpointPoints, not from checkpoints, so an index in off
                // matches an index in checkpointPoints even after points were dropped.
                val off = checkpointPoints.map { it.toOffset(size, bounds) }
                // windowed(2) yields consecutive pairs; for example, three points give the
                // segments 0 to 1 and 1 to 2.
                if (off.size > 1) {
                    off.windowed(2).forEach { segment ->
                        drawLine(PatrolMuted.copy(alpha = 0.5f), segment[0], segment[1], strokeWidth = 3f, cap = StrokeCap.Round)
                    }
                }
                off.forEachIndexed { index, point ->
                    val color = if (checkpointPoints[index].verified) PatrolGreen else PatrolNavy
                    // Radii and stroke widths here are raw pixels, not dp, so markers look smaller
                    // on dense screens.
                    drawCircle(color = color, radius = 8f, center = point, style = Stroke(width = 3f))
                }
                guardPoint?.let { point ->
                    val center = point.toOffset(size, bounds)
                    drawCircle(PatrolGold, radius = 14f, center = center)
                    drawCircle(PatrolNavy, radius = 6f, center = center)
                }
            }
        }
    }
}

// Card that summarises how many route checkpoints are verified and lists each one.
@Composable
private fun CheckpointProgressCard(
    patrol: SupervisorPatrolLiveSummary,
    onApprove: (SupervisorPatrolException) -> Unit,
    onReject: (SupervisorPatrolException) -> Unit
) {
    // For example, five checkpoints with three verified show "3 / 5". An empty route shows "0 / 0"
    // above the notice.
    val total = patrol.checkpoints.size
    val verified = patrol.checkpoints.count { it.verified }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = PatrolSurface,
        border = BorderStroke(1.dp, PatrolBorder)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "Checkpoints",
                color = PatrolText,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            DetailRow("Verified", "$verified / $total")
            if (patrol.checkpoints.isEmpty()) {
                Text(
                    text = "No route checkpoints are configured.",
                    color = PatrolMuted,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                // The approve and reject callbacks fire only for a checkpoint that has an
                // exception; in practice the buttons appear only for exceptions that are still
                // pending.
                patrol.checkpoints.forEach { checkpoint ->
                    CheckpointRow(
                        checkpoint = checkpoint,
                        onApprove = { checkpoint.exception?.let(onApprove) },
                        onReject = { checkpoint.exception?.let(onReject) }
                    )
                }
            }
        }
    }
}

/**
 * One checkpoint line: a green or grey status dot, name and status, then every exception detail
 * that is present. Approve and reject buttons appear only for a pending exception.
 */
@Composable
private fun CheckpointRow(
    checkpoint: SupervisorPatrolLiveCheckpoint,
    onApprove: () -> Unit,
    onReject: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
        Box(Modifier.size(10.dp).background(if (checkpoint.verified) PatrolGreen else PatrolMuted, CircleShape))
        Column(Modifier.weight(1f)) {
            Text(checkpoint.checkpointName ?: checkpoint.checkpointCode, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold, color = PatrolText, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Example text: "#3 - Required - Exception Pending"; for a verified checkpoint the
            // status part is its verification time when known.
            Text(
                "#${checkpoint.sequenceNumber} - ${if (checkpoint.mandatory) "Required" else "Optional"} - ${checkpoint.statusLabel()}",
                style = MaterialTheme.typography.bodySmall,
                color = PatrolMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            checkpoint.exception?.let { exception ->
                Text("Reason: ${exception.reason.toDisplayLabel()}", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                exception.reasonNote?.takeIf { it.isNotBlank() }?.let {
                    Text("Guard note: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                exception.submittedAt?.let {
                    Text("Submitted: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                if (exception.latitude != null && exception.longitude != null) {
                    // For example, an accuracy of 12 adds " · 12m"; without an accuracy nothing is
                    // appended.
                    val accuracy = exception.accuracyMeters?.let { " \u00b7 ${it}m" }.orEmpty()
                    Text(
                        "Location: ${exception.latitude}, ${exception.longitude}$accuracy",
                        style = MaterialTheme.typography.bodySmall,
                        color = PatrolMuted,
                    )
                }
                exception.reviewedBy?.let {
                    Text("Reviewed by: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                exception.reviewedAt?.let {
                    Text("Reviewed: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                exception.supervisorNote?.takeIf { it.isNotBlank() }?.let {
                    Text("Supervisor note: $it", style = MaterialTheme.typography.bodySmall, color = PatrolMuted)
                }
                // Buttons show only for the exact status "pending"; reviewed exceptions show their
                // reviewer and note instead.
                if (exception.status == "pending") {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        OutlinedButton(onClick = onReject, shape = RoundedCornerShape(12.dp)) {
                            Text("Reject")
                        }
                        Button(onClick = onApprove, shape = RoundedCornerShape(12.dp)) {
                            Text("Approve")
                        }
                    }
                }
            }
        }
    }
}

// Lists the incidents tied to a patrol; tapping one opens it.
@Composable
private fun LinkedIncidentsCard(
    incidents: List<SupervisorPatrolLinkedIncident>,
    onOpenIncident: (String) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = PatrolSurface,
        border = BorderStroke(1.dp, PatrolBorder),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Linked Incidents",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = PatrolText,
            )

            if (incidents.isEmpty()) {
                Text(
                    text = "No incidents are linked to this patrol.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = PatrolMuted,
                )
            } else {
                incidents.forEach { incident ->
                    val clickAction = remember(onOpenIncident, incident) {
                        { onOpenIncident(incident.incidentNumber) }
                    }
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = clickAction),
                        shape = RoundedCornerShape(14.dp),
                        color = PatrolSoftSurface,
                        border = BorderStroke(1.dp, PatrolBorder),
                    ) {
                        IncidentSummary(incident = incident)
                    }
                }
            }
        }
    }
}

/**
 * Body of one linked-incident row: number and title, then type, severity, status, time and
 * checkpoint as far as they are known.
 */
@Composable
private fun IncidentSummary(incident: SupervisorPatrolLinkedIncident) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            listOfNotNull(incident.incidentNumber, incident.title).joinToString(" - "),
            color = PatrolText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The type is relabelled, e.g. "slip_hazard" becomes "Slip hazard", and the operator
        // status is preferred over the plain status.
        Text(
            listOfNotNull(incident.incidentType?.toDisplayLabel(), incident.severity, incident.operatorStatus ?: incident.status)
                .joinToString(" - "),
            color = PatrolMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        // The direct checkpoint code is preferred over the route checkpoint code. The line is
        // empty when neither code nor report time is known.
        Text(
            listOfNotNull(incident.reportedAt, incident.checkpointCode ?: incident.routeCheckpointCode).joinToString(" - "),
            color = PatrolMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Label and value row with a 42 to 58 width split. The label is cut to one line and the value to
 * two, both with an ellipsis.
 */
@Composable
private fun DetailRow(
    label: String,
    value: String
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(0.42f),
            color = PatrolMuted,
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(
            text = value,
            modifier = Modifier.weight(0.58f),
            color = PatrolText,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

/**
 * Message card; isError switches it to a red border, a red tint and red text.
 */
@Composable
private fun StateCard(
    message: String,
    isError: Boolean = false
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = if (isError) Color(0xFFFFF1F1) else PatrolSurface,
        border = BorderStroke(1.dp, if (isError) Color(0xFFFFD0D0) else PatrolBorder)
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(16.dp),
            color = if (isError) PatrolRed else PatrolMuted,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * 12 dp circle whose colour comes from freshnessColor, so its colour always matches the freshness
 * label.
 */
@Composable
private fun FreshnessDot(freshness: String) {
    Box(
        modifier = Modifier
            .size(12.dp)
            .background(freshnessColor(freshness), CircleShape),
    )
}

/**
 * Replaces every entry with the same run number, keeping list order, or appends the update when
 * none matches. For example, [A, B] with B' gives [A, B'], and [A] with C gives [A, C]. The
 * receiver is not changed; a new list is returned.
 */
internal fun List<SupervisorPatrolLiveSummary>.mergeLivePatrol(
    updated: SupervisorPatrolLiveSummary,
): List<SupervisorPatrolLiveSummary> =
    if (any { it.runNumber == updated.runNumber }) {
        map { if (it.runNumber == updated.runNumber) updated else it }
    } else {
        this + updated
    }

/**
 * Only "live" and "stale" are recognised; anything else, including an empty value, is drawn red.
 */
private fun freshnessColor(freshness: String): Color =
    when (freshness) {
        "live" -> PatrolGreen
        "stale" -> PatrolGold
        else -> PatrolRed
    }

/**
 * A verified checkpoint shows its verification time when present, otherwise "Verified". Unknown
 * statuses read "Pending".
 */
private fun SupervisorPatrolLiveCheckpoint.statusLabel(): String =
    when (verificationStatus) {
        "verified" -> verifiedAt ?: "Verified"
        "exception_pending" -> "Exception Pending"
        "exception_approved" -> "Exception Approved"
        "exception_rejected" -> "Exception Rejected"
        else -> "Pending"
    }

/**
 * Replaces all underscores and capitalises only the first character, e.g. "not_reachable" becomes
 * "Not reachable".
 */
private fun String.toDisplayLabel(): String =
    replace("_", " ").replaceFirstChar { it.titlecase() }

/**
 * Callers must pass at least one point, because min() and max() throw on an empty list; LiveMap
 * calls this only when allPoints is not empty. Each axis is padded by 18% of its span, so the
 * outermost markers sit inside the edges.
 */
private fun boundsFor(points: List<MapPoint>): MapBounds {
    val latitudes = points.map { it.latitude }
    val longitudes = points.map { it.longitude }
    val minLat = latitudes.min()
    val maxLat = latitudes.max()
    val minLon = longitudes.min()
    val maxLon = longitudes.max()
    // A span that is practically zero falls back to a fixed width before padding.
    val latPadding = ((maxLat - minLat).takeIf { it > 0.0001 } ?: 0.001) * 0.18
    val lonPadding = ((maxLon - minLon).takeIf { it > 0.0001 } ?: 0.001) * 0.18
    return MapBounds(
        minLatitude = minLat - latPadding,
        maxLatitude = maxLat + latPadding,
        minLongitude = minLon - lonPadding,
        maxLongitude = maxLon + lonPadding,
    )
}

/**
 * Maps a point linearly into the canvas. Each axis is stretched on its own to fill the box, so
 * distances are not to scale.
 */
private fun MapPoint.toOffset(size: Size, bounds: MapBounds): Offset {
    val xRatio = ((longitude - bounds.minLongitude) / (bounds.maxLongitude - bounds.minLongitude)).toFloat()
    // Latitude is inverted because screen y grows downward, so the northern edge is drawn at the
    // top.
    val yRatio = (1 - (latitude - bounds.minLatitude) / (bounds.maxLatitude - bounds.minLatitude)).toFloat()
    // The clamp keeps centres 18 px from every edge, so the 14 px guard ring is not clipped. For
    // example, on a 1000 px wide canvas the western bound maps to 0 and is drawn at 18.
    return Offset(
        x = (size.width * xRatio).coerceIn(18f, size.width - 18f),
        y = (size.height * yRatio).coerceIn(18f, size.height - 18f),
    )
}

/**
 * One plotted coordinate. verified selects green or navy for checkpoint rings only.
 */
private data class MapPoint(
    val latitude: Double,
    val longitude: Double,
    val verified: Boolean
)

/**
 * Padded extremes that toOffset scales against; boundsFor guarantees that each maximum is greater
 * than its minimum.
 */
private data class MapBounds(
    val minLatitude: Double,
    val maxLatitude: Double,
    val minLongitude: Double,
    val maxLongitude: Double
)
