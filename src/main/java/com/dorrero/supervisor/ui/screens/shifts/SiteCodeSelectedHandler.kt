/*
 * Function object that records a newly chosen site and clears the guard to an empty string. The
 * assign action then treats the guard as missing until one is picked again.
 */
package com.dorrero.supervisor.ui.screens.shifts

import androidx.compose.runtime.MutableState

internal class SiteCodeSelectedHandler(private val selectedSiteCodeState: MutableState<String>, private val selectedEmployeeIdState: MutableState<String>) : (String) -> Unit {
    override fun invoke(siteCode: String) {
        setSelectedSiteCode(selectedSiteCodeState, siteCode)
        // A new site invalidates the previously chosen guard
        setSelectedEmployeeId(selectedEmployeeIdState, "")
    }
}
