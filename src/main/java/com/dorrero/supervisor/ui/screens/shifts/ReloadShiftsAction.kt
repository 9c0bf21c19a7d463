/*
 * Reload callback that first asks for a bootstrap refresh and then reloads the shift list. The
 * shared scope, loading flag, error, date and shift-list states are all passed through to
 * loadShifts.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.SupervisorShiftSummary
import kotlinx.coroutines.CoroutineScope

internal class ReloadShiftsAction(
    private val onRefreshBootstrap: () -> Unit,
    private val coroutineScope: CoroutineScope,
    private val isLoadingShiftsState: MutableState<Boolean>,
    private val screenErrorState: MutableState<String>,
    private val onLoadShifts: suspend (String) -> List<SupervisorShiftSummary>,
    private val shiftDateState: MutableState<String>,
    private val shiftsState: MutableState<List<SupervisorShiftSummary>>
) : () -> Unit {
    override fun invoke() {
        // The bootstrap refresh is a plain non-suspending call, so it is requested before the
        // shift load is started.
        onRefreshBootstrap()
        loadShifts(coroutineScope, isLoadingShiftsState, screenErrorState, onLoadShifts, shiftDateState, shiftsState)
    }
}
