/*
 * Function object that copies each new text value into the final note state.
 */
package com.dorrero.supervisor.ui.screens.dailyreports

import androidx.compose.runtime.MutableState

internal class FinalNoteChangeHandler(
    private val finalNote: MutableState<String>,
) : (String) -> Unit by {
    finalNote.value = it
}
