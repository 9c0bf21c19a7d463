package com.dorrero.supervisor.core.navigation

import androidx.navigation.NavOptionsBuilder

// Removes the login screen from the back stack when navigating away from it.
internal object LoginNavigationOptions : (NavOptionsBuilder) -> Unit {
    /**
     * Can be passed directly as the builder argument of navigate().
     */
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(SupervisorRoute.Login.route) { inclusive = true }
    }
}
