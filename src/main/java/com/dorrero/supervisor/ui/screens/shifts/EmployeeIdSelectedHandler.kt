/*
 * Function object that writes a chosen guard's employee id into the shared selection state.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.runtime.MutableState

internal class EmployeeIdSelectedHandler(private val selectedEmployeeIdState: MutableState<String>) : (String) -> Unit {
    override fun invoke(employeeId: String) {
        setSelectedEmployeeId(selectedEmployeeIdState, employeeId)
    }
}
