package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavHostController

/**
 * A function object, so the screen gets a plain () -> Unit callback.
 * Plain callback form of popBackStack. Its Boolean result is discarded.
 */
internal class PopBackStackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        // The Boolean result is ignored; on an empty back stack nothing is popped.
        navController.popBackStack()
    }
}
