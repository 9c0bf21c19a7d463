package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavHostController

/**
 * A function object, so the screen gets a plain () -> Unit callback.
 */
class PopBackStackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        // Returns false on an empty back stack; that result is ignored.
        navController.popBackStack()
    }
}
