package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavHostController

/**
 * Plain callback form of popBackStack. Its Boolean result is discarded.
 */
private class PopBackStackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
