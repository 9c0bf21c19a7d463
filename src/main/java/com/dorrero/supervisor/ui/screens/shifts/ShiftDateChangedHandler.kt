/*
 * Function object that writes each edited shift date into the shared date state.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.runtime.MutableState

internal class ShiftDateChangedHandler(private val shiftDateState: MutableState<String>) : (String) -> Unit {
    override fun invoke(date: String) {
        setShiftDate(shiftDateState, date)
    }
}
