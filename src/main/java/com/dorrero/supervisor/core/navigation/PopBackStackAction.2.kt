package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // The returned Boolean is ignored, so an empty stack pops nothing.
        navController.popBackStack()
    }
}
