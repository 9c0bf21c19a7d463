/*
 * Function object that writes each edited start time into the shared start-time state.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.runtime.MutableState

internal class StartTimeChangedHandler(private val startTimeState: MutableState<String>) : (String) -> Unit {
    override fun invoke(time: String) {
        setStartTime(startTimeState, time)
    }
}
