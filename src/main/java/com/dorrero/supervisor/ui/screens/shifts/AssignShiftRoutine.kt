/*
 * Holds the assign-shift step as a class that implements suspend (CoroutineScope) -> Unit, so it
 * can be handed over and run as a suspend function. It captures the screen's state holders and
 * callbacks, reads the form fields through the accessors from ShiftsScreen.kt and writes the busy
 * flag, error, message, notes and shift list back into them.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.runtime.MutableState
import com.dorrero.supervisor.core.auth.model.AssignShiftDraft
import com.dorrero.supervisor.core.auth.model.SupervisorShiftSummary
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine body AssignShiftAction launches: sends the draft built from the form, then refreshes
 * bootstrap and reloads the shifts of the form's date. A failure only sets the screen error.
 */
internal class AssignShiftRoutine(
    private val isAssigningState: MutableState<Boolean>,
    private val screenErrorState: MutableState<String>,
    private val actionMessageState: MutableState<String>,
    private val onAssignShift: suspend (AssignShiftDraft) -> SupervisorShiftSummary,
    private val selectedSiteCodeState: MutableState<String>,
    private val selectedEmployeeIdState: MutableState<String>,
    private val shiftDateState: MutableState<String>,
    private val startTimeState: MutableState<String>,
    private val endTimeState: MutableState<String>,
    private val notesState: MutableState<String>,
    private val onLoadShifts: suspend (String) -> List<SupervisorShiftSummary>,
    private val onRefreshBootstrap: () -> Unit,
    private val shiftsState: MutableState<List<SupervisorShiftSummary>>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not read; every step runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The old error and message are cleared first, so only the outcome of this attempt is
        // shown.
        isAssigningState.value = true
        setScreenError(screenErrorState, "")
        actionMessageState.value = ""
        // Every step inside, from the send through the bootstrap refresh to the reload, is
        // covered, so a throw at any point ends up as the screen error.
        runCatching {
            val assigned = onAssignShift(
                AssignShiftDraft(
                    siteCode = selectedSiteCode(selectedSiteCodeState),
                    employeeId = selectedEmployeeId(selectedEmployeeIdState),
                    shiftDate = shiftDate(shiftDateState),
                    startTime = startTime(startTimeState),
                    endTime = endTime(endTimeState),
                    notes = notesState.value.trim().ifBlank { null },
                )
            )
            // The message uses the shift code and guard name from the returned summary, not the
            // values typed in the form.
            actionMessageState.value = "Shift ${assigned.shiftCode} assigned to ${assigned.guardName}."
            // Only the notes field is cleared; site, guard, date and times stay filled for the
            // next assignment.
            setNotes(notesState, "")
            onRefreshBootstrap()
            // Reads the date field again at this point, so the reloaded list matches whatever date
            // the form shows now.
            shiftsState.value = onLoadShifts(shiftDate(shiftDateState))
        }.onFailure { error ->
            setScreenError(screenErrorState, error.message ?: "Unable to assign shift.")
        }
        // Reached after success and failure alike, because runCatching keeps exceptions inside, so
        // the button becomes active again.
        isAssigningState.value = false
    }
}
