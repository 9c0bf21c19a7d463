/*
 * Reloads the patrol list and then re-fetches the selected run's live summary, all inside one
 * coroutine.
 */
package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PatrolLiveRefreshAction(
    private val coroutineScope: CoroutineScope,
    private val moduleEnabled: Boolean,
    private val isLoadingList: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val onLoadActivePatrols: suspend () -> List<SupervisorPatrolLiveSummary>,
    private val patrols: MutableState<List<SupervisorPatrolLiveSummary>>,
    private val selectedRunNumber: MutableState<String?>,
    private val livePatrol: MutableState<SupervisorPatrolLiveSummary?>,
    private val onLoadLivePatrol: suspend (String) -> SupervisorPatrolLiveSummary
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            loadPatrols(moduleEnabled, isLoadingList, errorMessage, onLoadActivePatrols, patrols, selectedRunNumber, livePatrol)
            // This read waits until loadPatrols has finished in the same coroutine, so it sees any
            // selection that load changed; with no selection the refresh stops after the list
            // reload.
            val runNumber = selectedRunNumber.value ?: return@launch
            // A failed fetch keeps the old livePatrol and list and only sets errorMessage, using
            // the fixed text when the exception has no message.
            runCatching { onLoadLivePatrol(runNumber) }
                .onSuccess { patrol ->
                    livePatrol.value = patrol
                    // The fresh summary is merged into the list too, so the list row and the
                    // detail view show the same data.
                    patrols.value = patrols.value.mergeLivePatrol(patrol)
                }
                .onFailure { errorMessage.value = it.message ?: "Live patrol could not be refreshed." }
        }
    }
}
