/*
 * Checks the shift form in shared Compose state when assign is triggered. Only when site, guard,
 * date, start time and end time are all non-blank does it launch an AssignShiftRoutine in the
 * given scope, handing over every state holder and callback. Notes are passed along but never
 * required. A failed check only sets the screen error and launches nothing.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.AssignShiftDraft
import com.dorrero.supervisor.core.auth.model.SupervisorShiftSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit so an instance can be passed directly as a click callback. Its only fields
 * are references to shared state holders and callbacks.
 */
internal class AssignShiftAction(
    private val coroutineScope: CoroutineScope,
    private val selectedSiteCodeState: MutableState<String>,
    private val selectedEmployeeIdState: MutableState<String>,
    private val shiftDateState: MutableState<String>,
    private val startTimeState: MutableState<String>,
    private val endTimeState: MutableState<String>,
    private val screenErrorState: MutableState<String>,
    private val isAssigningState: MutableState<Boolean>,
    private val actionMessageState: MutableState<String>,
    private val onAssignShift: suspend (AssignShiftDraft) -> SupervisorShiftSummary,
    private val notesState: MutableState<String>,
    private val onLoadShifts: suspend (String) -> List<SupervisorShiftSummary>,
    private val onRefreshBootstrap: () -> Unit,
    private val shiftsState: MutableState<List<SupervisorShiftSummary>>
) : () -> Unit {
    override fun invoke() {
        val siteCode = selectedSiteCode(selectedSiteCodeState)
        val employeeId = selectedEmployeeId(selectedEmployeeIdState)
        val date = shiftDate(shiftDateState)
        val startTime = startTime(startTimeState)
        val endTime = endTime(endTimeState)
        // isBlank also rejects whitespace-only input, so a start time of "  " counts as missing,
        // the same as an empty one.
        if (siteCode.isBlank() || employeeId.isBlank() || date.isBlank() || startTime.isBlank() || endTime.isBlank()) {
            setScreenError(screenErrorState, "Site, guard, date, start time, and end time are required.")
        } else {
            // The routine gets the state holders themselves, not the values read above, so it
            // works with whatever the fields hold when it runs.
            coroutineScope.launch(
                block = AssignShiftRoutine(
                    isAssigningState,
                    screenErrorState,
                    actionMessageState,
                    onAssignShift,
                    selectedSiteCodeState,
                    selectedEmployeeIdState,
                    shiftDateState,
                    startTimeState,
                    endTimeState,
                    notesState,
                    onLoadShifts,
                    onRefreshBootstrap,
                    shiftsState
                )
            )
        }
    }
}
