package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val navController: NavHostController,
) : Function0<Unit> {
    /**
     * The Boolean from popBackStack is discarded, so an empty back stack gives no feedback.
     */
    override fun invoke() {
        this.navController.popBackStack()
    }
}
