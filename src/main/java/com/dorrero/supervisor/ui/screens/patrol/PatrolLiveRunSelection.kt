/*
 * Records the picked run by writing its number into the shared selectedRunNumber state.
 */
package com.dorrero.supervisor.ui.screens.patrol

import androidx.compose.runtime.MutableState

internal class PatrolLiveRunSelection(
    private val selectedRunNumber: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(runNumber: String) {
        selectedRunNumber.value = runNumber
    }
}
