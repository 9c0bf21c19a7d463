package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavHostController

private class PopBackStackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // The Boolean result is ignored; on an empty back stack nothing is popped.
        navController.popBackStack()
    }
}
