/*
 * Function object that writes each edited end time into the shared end-time state.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.runtime.MutableState

internal class EndTimeChangedHandler(private val endTimeState: MutableState<String>) : (String) -> Unit {
    override fun invoke(time: String) {
        setEndTime(endTimeState, time)
    }
}
