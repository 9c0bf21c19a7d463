package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary
import com.dorrero.supervisor.ui.components.SupervisorScreenHeader
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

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
    val scope = rememberCoroutineScope()
    var patrols by remember { mutableStateOf<List<SupervisorPatrolLiveSummary>>(emptyList()) }
    var selectedRunNumber by remember { mutableStateOf<String?>(null) }
    var livePatrol by remember { mutableStateOf<SupervisorPatrolLiveSummary?>(null) }
    var isLoadingList by remember { mutableStateOf(false) }
    var isLoadingLive by remember { mutableStateOf(false) }
    // remember has no key, so this takes refreshErrorMessage only on first composition. Later
    // values of the parameter do not replace it.
    var errorMessage by remember { mutableStateOf(refreshErrorMessage) }
    var reviewAction by remember { mutableStateOf<ExceptionReviewAction?>(null) }
    var reviewNote by remember { mutableStateOf("") }

    suspend fun loadPatrols() {
        // With the module disabled nothing is fetched, and the list stays empty.
        if (!moduleEnabled) return
        isLoadingList = true
        runCatching { onLoadActivePatrols() }
            .onSuccess { loaded ->
                patrols = loaded
                errorMessage = null
                // Only the first load picks a default run, so a reload never overrides a run the
                // user chose. An empty list leaves the selection null, and the polling effect then
                // does nothing.
                if (selectedRunNumber == null) {
                    selectedRunNumber = loaded.firstOrNull()?.runNumber
                }
                // Detail already fetched for the run is kept, so the list summary does not
                // overwrite a fresher live result.
                if (livePatrol == null) {
                    livePatrol = loaded.firstOrNull { it.runNumber == selectedRunNumber }
                        ?: loaded.firstOrNull()
                }
            }
            .onFailure {
                errorMessage = it.message ?: "Active patrols could not be loaded."
            }
        isLoadingList = false
    }

    LaunchedEffect(moduleEnabled) {
        loadPatrols()
    }

    // Poll the selected run until it is no longer in progress.
    LaunchedEffect(selectedRunNumber, moduleEnabled) {
        val runNumber = selectedRunNumber ?: return@LaunchedEffect
        if (!moduleEnabled) return@LaunchedEffect
        while (isActive) {
            isLoadingLive = true
            runCatching { onLoadLivePatrol(runNumber) }
                .onSuccess { loaded ->
                    livePatrol = loaded
                    // The list entry for this run is updated too, so the selector shows the same
                    // data as the detail cards.
                    patrols = patrols.mergeLivePatrol(loaded)
                    errorMessage = null
                    // Polling ends once the run reports any status other than "in_progress". A
                    // failed fetch does not end it; the loop waits and retries after
                    // LiveRefreshMillis.
                    if (loaded.runStatus != "in_progress") {
                        // Must be cleared here because the return below skips the reset after the
                        // loop body.
                        isLoadingLive = false
                        return@LaunchedEffect
                    }
                }
                .onFailure {
                    errorMessage = it.message ?: "Live patrol could not be refreshed."
                }
            isLoadingLive = false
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
                onRefresh = {
                    scope.launch {
                        // A manual refresh fetches the selected run once even after polling
                        // stopped for a finished run. It does not restart the polling loop.
                        loadPatrols()
                        selectedRunNumber?.let { runNumber ->
                            runCatching { onLoadLivePatrol(runNumber) }
                                .onSuccess { loaded ->
                                    livePatrol = loaded
                                    patrols = patrols.mergeLivePatrol(loaded)
                                }
                                .onFailure {
                                    errorMessage = it.message ?: "Live patrol could not be refreshed."
                                }
                        }
                    }
                },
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
            if (!moduleEnabled) {
                StateCard("Patrol module is not enabled for this supervisor.")
            } else {
                errorMessage?.let { StateCard(it, isError = true) }
                ActivePatrolSelector(
                    runs = patrols,
                    selectedRun = selectedRunNumber,
                    loading = isLoadingList,
                    onReload = { scope.launch { loadPatrols() } },
                    onSelectRun = {
                        selectedRunNumber = it
                    },
                )
                // The list entry is used only until live detail has been loaded.
                val selected = livePatrol ?: patrols.firstOrNull { it.runNumber == selectedRunNumber }
                if (selected != null) {
                    PatrolSummaryCard(selected)
                    PatrolMapCard(selected)
                    CheckpointProgressCard(
                        patrol = selected,
                        onApprove = { exception ->
                            reviewNote = ""
                            reviewAction = ExceptionReviewAction(
                                patrolRunId = selected.runNumber,
                                exceptionId = exception.exceptionId,
                                exceptionNumber = exception.exceptionNumber,
                                approve = true,
                            )
                        },
                        onReject = { exception ->
                            reviewNote = ""
                            reviewAction = ExceptionReviewAction(
                                patrolRunId = selected.runNumber,
                                exceptionId = exception.exceptionId,
                                exceptionNumber = exception.exceptionNumber,
                                approve = false,
                            )
                        },
                    )
                    LinkedIncidentsCard(selected.linkedIncidents, onOpenIncident)
                } else if (!isLoadingList) {
                    StateCard("No active patrol is currently in progress.")
                }
            }
        }
    }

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
                            // Reuses the live-loading flag so the header shows the refresh
                            // indicator while the review is in flight.
                            isLoadingLive = true
                            val result = runCatching {
                                if (action.approve) {
                                    onApproveException(action.patrolRunId, action.exceptionId, reviewNote)
                                } else {
                                    onRejectException(action.patrolRunId, action.exceptionId, reviewNote)
                                }
                            }
                            result
                                .onSuccess {
                                    livePatrol = it
                                    patrols = patrols.mergeLivePatrol(it)
                                    reviewNote = ""
                                    // The dialog closes only on success. On failure it stays open
                                    // with the note kept, and the error appears in the screen's
                                    // error card.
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

internal val PatrolText = Color(0xFF0D1117)
internal val PatrolMuted = Color(0xFF5A6068)
/**
 * Poll interval for the selected run, 15 seconds between fetches.
 */
private const val LiveRefreshMillis = 15_000L
private val PatrolBackground = Color(0xFFF5F6F8)
private val PatrolSurface = Color(0xFFFFFFFF)
private val PatrolSoftSurface = Color(0xFFEEF0F3)
private val PatrolBorder = Color(0xFFE1E5EA)
private val PatrolNavy = Color(0xFF071A2C)
private val PatrolGold = Color(0xFFFFCC16)
private val PatrolGreen = Color(0xFF18C45B)
private val PatrolRed = Color(0xFFC1121F)
