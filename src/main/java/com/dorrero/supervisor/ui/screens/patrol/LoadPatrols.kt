/*
 * Loads the active patrols for a supervisor screen and writes the outcome into Compose
 * MutableState holders that the caller owns. loadPatrols raises the list-loading flag and calls
 * the supplied suspend loader. On success it replaces the list and reconciles the selected run
 * number, and on failure it records an error message. The flag is lowered at the end on both
 * paths, so it reads true only while a fetch is running.
 */
package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary

// Getters and setters for the screen's state holders,
// and the loadPatrols routine that fetches active patrols and updates that state.

private fun getPatrols(patrols: MutableState<List<SupervisorPatrolLiveSummary>>): List<SupervisorPatrolLiveSummary> {
    return patrols.value
}

private fun setPatrols(patrols: MutableState<List<SupervisorPatrolLiveSummary>>, value: List<SupervisorPatrolLiveSummary>) {
    patrols.value = value
}

private fun getSelectedRunNumber(selectedRunNumber: MutableState<String?>): String? {
    return selectedRunNumber.value
}

private fun setSelectedRunNumber(selectedRunNumber: MutableState<String?>, value: String?) {
    selectedRunNumber.value = value
}

private fun getLivePatrol(livePatrol: MutableState<SupervisorPatrolLiveSummary?>): SupervisorPatrolLiveSummary? {
    return livePatrol.value
}

private fun setLivePatrol(livePatrol: MutableState<SupervisorPatrolLiveSummary?>, value: SupervisorPatrolLiveSummary?) {
    livePatrol.value = value
}

private fun getIsLoadingList(isLoadingList: MutableState<Boolean>): Boolean {
    return isLoadingList.value
}

private fun setIsLoadingList(isLoadingList: MutableState<Boolean>, value: Boolean) {
    isLoadingList.value = value
}

private fun getIsLoadingLive(isLoadingLive: MutableState<Boolean>): Boolean {
    return isLoadingLive.value
}

private fun setIsLoadingLive(isLoadingLive: MutableState<Boolean>, value: Boolean) {
    isLoadingLive.value = value
}

private fun getErrorMessage(errorMessage: MutableState<String?>): String? {
    return errorMessage.value
}

private fun setErrorMessage(errorMessage: MutableState<String?>, value: String?) {
    errorMessage.value = value
}

private fun getReviewAction(reviewAction: MutableState<ExceptionReviewAction?>): ExceptionReviewAction? {
    return reviewAction.value
}

private fun setReviewAction(reviewAction: MutableState<ExceptionReviewAction?>, value: ExceptionReviewAction?) {
    reviewAction.value = value
}

private fun getReviewNote(reviewNote: MutableState<String?>): String? {
    return reviewNote.value
}

private fun setReviewNote(reviewNote: MutableState<String?>, value: String?) {
    reviewNote.value = value
}

/**
 * Must run in a coroutine because the loader is suspend, and it reports results only by writing
 * the passed-in state holders.
 */
internal suspend fun loadPatrols(moduleEnabled: Boolean, isLoadingList: MutableState<Boolean>, errorMessage: MutableState<String?>, onLoadActivePatrols: suspend () -> List<SupervisorPatrolLiveSummary>, patrols: MutableState<List<SupervisorPatrolLiveSummary>>, selectedRunNumber: MutableState<String?>, livePatrol: MutableState<SupervisorPatrolLiveSummary?>) {
    // With the module disabled nothing is written, so list, selection, live patrol, error and
    // loading flag all keep their previous values.
    if (!moduleEnabled) {
        return
    }

    setIsLoadingList(isLoadingList, true)
    // Clearing the old error first keeps a stale message from showing during a new attempt that
    // later succeeds.
    setErrorMessage(errorMessage, null)
    // runCatching turns a thrown loader failure into a Result, so execution goes on to the final
    // flag reset below.
    val result: Result<List<SupervisorPatrolLiveSummary>> = runCatching {
        onLoadActivePatrols()
    }

    if (result.isSuccess) {
        val items: List<SupervisorPatrolLiveSummary> = result.getOrThrow()
        setPatrols(patrols, items)

        var selected: String? = getSelectedRunNumber(selectedRunNumber)

        // Keep the current selection only if it is still among the loaded patrols; otherwise fall back to the first one.
        if (selected == null || items.none { it.runNumber == selected }) {
            // For example, selection R2 with loaded R1 and R3 becomes R1, and an empty list gives
            // null.
            selected = items.firstOrNull()?.runNumber
        }

        setSelectedRunNumber(selectedRunNumber, selected)

        // The live patrol is cleared only when nothing is loaded; with a non-empty list it keeps
        // its value even if the selection just changed.
        if (items.isEmpty()) {
            setLivePatrol(livePatrol, null)
        }
    }

    // On failure the previous list and selection stay as they were, and the error text uses a
    // fixed fallback when the exception has no message.
    val failure: Throwable? = result.exceptionOrNull()
    if (failure != null) {
        setErrorMessage(errorMessage, failure.message ?: "Live patrols could not be loaded.")
    }

    setIsLoadingList(isLoadingList, false)
}
