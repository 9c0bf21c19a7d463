package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // The Boolean result is dropped; with nothing to pop, this does nothing.
        navController.popBackStack()
    }
}
