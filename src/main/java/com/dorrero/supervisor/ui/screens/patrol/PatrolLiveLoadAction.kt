/*
 * Starts a reload of the active patrol list without blocking the caller, handing the shared
 * loading, error, list, selection and live-patrol states to loadPatrols.
 */
package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PatrolLiveLoadAction(
    private val coroutineScope: CoroutineScope,
    private val moduleEnabled: Boolean,
    private val isLoadingList: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val onLoadActivePatrols: suspend () -> List<SupervisorPatrolLiveSummary>,
    private val patrols: MutableState<List<SupervisorPatrolLiveSummary>>,
    private val selectedRunNumber: MutableState<String?>,
    private val livePatrol: MutableState<SupervisorPatrolLiveSummary?>
) : () -> Unit {
    override fun invoke() {
        // The launch goes into coroutineScope, so invoke returns at once. moduleEnabled was fixed
        // when this object was built, so a changed setting needs a new instance.
        coroutineScope.launch { loadPatrols(moduleEnabled, isLoadingList, errorMessage, onLoadActivePatrols, patrols, selectedRunNumber, livePatrol) }
    }
}
