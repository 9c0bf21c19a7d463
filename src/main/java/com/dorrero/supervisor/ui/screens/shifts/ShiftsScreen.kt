/*
 * Lays out the shifts screen: a header whose refresh runs ReloadShiftsAction, an assignment form
 * whose site and guard rows and text fields write into remembered state holders, and a list of the
 * loaded shifts. Every field and status lives in a MutableState created here and is passed by
 * holder to the handler classes, to loadShifts and to the small accessors at the end, so all of
 * them share the same values. The first load starts once from LaunchedEffect; later loads come
 * from the header refresh, the Load shifts button and, after a successful assignment,
 * AssignShiftRoutine.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorrero.supervisor.core.auth.model.AssignShiftDraft
import com.dorrero.supervisor.core.auth.model.AuthSession
import com.dorrero.supervisor.core.auth.model.SupervisorShiftSummary
import com.dorrero.supervisor.ui.components.SupervisorCard
import com.dorrero.supervisor.ui.components.SupervisorFilterRow
import com.dorrero.supervisor.ui.components.SupervisorScreenHeader
import com.dorrero.supervisor.ui.components.SupervisorTextField
import com.dorrero.supervisor.ui.theme.StitchGreen
import com.dorrero.supervisor.ui.theme.StitchMuted
import com.dorrero.supervisor.ui.theme.StitchRed
import com.dorrero.supervisor.ui.theme.StitchText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shifts of one date (today at first) and the form that assigns a guard of the chosen site to a
 * shift. Empty screenError and actionMessage mean nothing to show.
 */
@Composable
fun ShiftsScreen(
    session: AuthSession?,
    isRefreshingBootstrap: Boolean,
    errorMessage: String?,
    onBack: () -> Unit,
    onRefreshBootstrap: () -> Unit,
    onLoadShifts: suspend (String) -> List<SupervisorShiftSummary>,
    onAssignShift: suspend (AssignShiftDraft) -> SupervisorShiftSummary,
) {
    // Scope for the load and assign coroutines; they are cancelled when this screen leaves the
    // composition.
    val coroutineScope = rememberCoroutineScope()
    val selectedSiteCodeState = remember { mutableStateOf("") }
    val selectedEmployeeIdState = remember { mutableStateOf("") }
    // Formatted once, when the state is first remembered, as for example 2024-03-05; Locale.US
    // keeps the digits ASCII whatever the device language.
    val shiftDateState = remember { mutableStateOf(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())) }
    val startTimeState = remember { mutableStateOf("") }
    val endTimeState = remember { mutableStateOf("") }
    val notesState = remember { mutableStateOf("") }
    // An empty string means there is no error; loadShifts and AssignShiftRoutine clear it to empty
    // before each attempt.
    val screenErrorState = remember { mutableStateOf("") }
    val actionMessageState = remember { mutableStateOf("") }
    val isAssigningState = remember { mutableStateOf(false) }
    val isLoadingShiftsState = remember { mutableStateOf(false) }
    // Starts empty, so until the first load finishes the list area shows the empty-list message.
    val shiftsState = remember { mutableStateOf<List<SupervisorShiftSummary>>(emptyList()) }
    // With no session both lists are empty and the site and guard rows have no options.
    val sites = session?.assignedSites.orEmpty()
    // Guards without a site stay selectable for any site.
    val guards = session?.activeGuards.orEmpty().filter {
        // Recomputed on every recomposition, so choosing another site changes the guard options at
        // once; guards with a null site code appear for every site.
        it.assignedSiteCode == null || it.assignedSiteCode == selectedSiteCodeState.value
    }

    // Runs once, on first composition; loadShifts launches into coroutineScope and returns, so the
    // effect block itself ends immediately.
    LaunchedEffect(Unit) {
        loadShifts(coroutineScope, isLoadingShiftsState, screenErrorState, onLoadShifts, shiftDateState, shiftsState)
    }

    // The refresh indicator spins while either the bootstrap refresh or this screen's own shift
    // load is running.
    Scaffold(
        topBar = {
            SupervisorScreenHeader(
                title = "Shifts",
                subtitle = "Shifts for ${shiftDate(shiftDateState)}",
                onBack = onBack,
                isRefreshing = isRefreshingBootstrap || isLoadingShiftsState.value,
                onRefresh = ReloadShiftsAction(
                    onRefreshBootstrap, coroutineScope, isLoadingShiftsState, screenErrorState, onLoadShifts, shiftDateState, shiftsState,
                ),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The caller's error and this screen's own error are separate lines, so both can be
            // visible at the same time.
            errorMessage?.let { Text(it, color = StitchRed) }
            screenErrorState.value.takeIf { it.isNotEmpty() }?.let { Text(it, color = StitchRed) }
            actionMessageState.value.takeIf { it.isNotEmpty() }?.let { Text(it, color = StitchGreen) }
            SupervisorCard {
                Text("New assignment", color = StitchText, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text("Site", color = StitchMuted)
                // Options are site codes; the label lambda looks up each code's name in the same
                // sites list that produced the codes.
                SupervisorFilterRow(
                    sites.map { it.siteCode },
                    selectedSiteCodeState.value,
                    { code -> sites.first { it.siteCode == code }.siteName },
                    SiteCodeSelectedHandler(selectedSiteCodeState, selectedEmployeeIdState),
                )
                Text("Guard", color = StitchMuted)
                // Built from the filtered guards, so only guards for the chosen site, or with no
                // site, can be picked.
                SupervisorFilterRow(
                    guards.map { it.employeeId },
                    selectedEmployeeIdState.value,
                    { id -> guards.first { it.employeeId == id }.fullName },
                    EmployeeIdSelectedHandler(selectedEmployeeIdState),
                )
                // The date field and the header subtitle read the same state, so editing the date
                // also changes the subtitle.
                SupervisorTextField(value = shiftDate(shiftDateState), onValueChange = ShiftDateChangedHandler(shiftDateState), label = "Shift date", placeholder = "YYYY-MM-DD")
                SupervisorTextField(value = startTime(startTimeState), onValueChange = StartTimeChangedHandler(startTimeState), label = "Start time", placeholder = "HH:MM")
                SupervisorTextField(value = endTime(endTimeState), onValueChange = EndTimeChangedHandler(endTimeState), label = "End time", placeholder = "HH:MM")
                SupervisorTextField(value = notesState.value, onValueChange = NotesChangedHandler(notesState), label = "Notes", singleLine = false)
                // Disabled while isAssigningState is true, so a second click cannot start another
                // assignment before the first one finishes.
                Button(
                    onClick = AssignShiftAction(
                        coroutineScope, selectedSiteCodeState, selectedEmployeeIdState, shiftDateState, startTimeState, endTimeState,
                        screenErrorState, isAssigningState, actionMessageState, onAssignShift, notesState, onLoadShifts,
                        onRefreshBootstrap, shiftsState,
                    ),
                    enabled = !isAssigningState.value,
                ) { Text(if (isAssigningState.value) "Assigning..." else "Assign shift") }
            }
            // Disabled while a load is running, which keeps two loads from racing to write
            // shiftsState.
            OutlinedButton(
                onClick = { loadShifts(coroutineScope, isLoadingShiftsState, screenErrorState, onLoadShifts, shiftDateState, shiftsState) },
                enabled = !isLoadingShiftsState.value,
            ) { Text("Load shifts") }
            // Hidden during a load, so the message is not shown while a fresh result may still
            // arrive.
            if (shiftsState.value.isEmpty() && !isLoadingShiftsState.value) {
                Text("No shifts for this date.", color = StitchMuted)
            }
            // One card per loaded shift, in the order the loader returned them.
            shiftsState.value.forEach { shift ->
                SupervisorCard {
                    Text("${shift.guardName} (${shift.employeeId})", color = StitchText, fontWeight = FontWeight.Bold)
                    Text("${shift.siteName} · ${shift.startTime} – ${shift.endTime}", color = StitchText)
                    // listOfNotNull drops the null fields, so for example a shift with no
                    // attendance code shows just its code and the two statuses.
                    Text(
                        listOfNotNull(shift.shiftCode, shift.shiftStatus, shift.assignmentStatus, shift.attendanceCode).joinToString(" · "),
                        color = StitchMuted,
                    )
                }
            }
        }
    }
}

/**
 * Plain read accessors for the form states; AssignShiftRoutine and loadShifts go through them
 * instead of reading .value directly.
 */
internal fun selectedSiteCode(selectedSiteCodeState: MutableState<String>): String = selectedSiteCodeState.value

internal fun selectedEmployeeId(selectedEmployeeIdState: MutableState<String>): String = selectedEmployeeIdState.value

internal fun shiftDate(shiftDateState: MutableState<String>): String = shiftDateState.value

internal fun startTime(startTimeState: MutableState<String>): String = startTimeState.value

internal fun endTime(endTimeState: MutableState<String>): String = endTimeState.value

/**
 * Plain write accessors; setNotes is used after a successful assignment, and setScreenError by
 * both loadShifts and AssignShiftRoutine.
 */
internal fun setSelectedSiteCode(selectedSiteCodeState: MutableState<String>, value: String) {
    selectedSiteCodeState.value = value
}

internal fun setSelectedEmployeeId(selectedEmployeeIdState: MutableState<String>, value: String) {
    selectedEmployeeIdState.value = value
}

internal fun setShiftDate(shiftDateState: MutableState<String>, value: String) {
    shiftDateState.value = value
}

internal fun setStartTime(startTimeState: MutableState<String>, value: String) {
    startTimeState.value = value
}

internal fun setEndTime(endTimeState: MutableState<String>, value: String) {
    endTimeState.value = value
}

internal fun setNotes(notesState: MutableState<String>, value: String) {
    notesState.value = value
}

internal fun setScreenError(screenErrorState: MutableState<String>, value: String) {
    screenErrorState.value = value
}

/**
 * Launches the load of the shifts for the date in shiftDateState; returns at once.
 */
internal fun loadShifts(
    coroutineScope: CoroutineScope,
    isLoadingShiftsState: MutableState<Boolean>,
    screenErrorState: MutableState<String>,
    onLoadShifts: suspend (String) -> List<SupervisorShiftSummary>,
    shiftDateState: MutableState<String>,
    shiftsState: MutableState<List<SupervisorShiftSummary>>,
) {
    // The work runs in the launched coroutine, so the flag, the error reset and the fetch happen
    // after this function has already returned.
    coroutineScope.launch {
        isLoadingShiftsState.value = true
        setScreenError(screenErrorState, "")
        // The date is read when the coroutine runs; on failure shiftsState keeps its earlier list
        // and only the error line changes.
        runCatching { onLoadShifts(shiftDate(shiftDateState)) }
            .onSuccess { shiftsState.value = it }
            .onFailure { setScreenError(screenErrorState, it.message ?: "Shifts could not be loaded.") }
        // Reached after success and failure alike, because runCatching keeps the exception inside,
        // so the Load shifts button becomes active again.
        isLoadingShiftsState.value = false
    }
}
