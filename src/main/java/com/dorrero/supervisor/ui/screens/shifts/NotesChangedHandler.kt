/*
 * Function object that writes edited notes text into the shared notes state.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.runtime.MutableState

internal class NotesChangedHandler(private val notesState: MutableState<String>) : (String) -> Unit {
    override fun invoke(notes: String) {
        setNotes(notesState, notes)
    }
}
