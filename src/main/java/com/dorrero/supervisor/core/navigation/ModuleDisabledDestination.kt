package com.dorrero.supervisor.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorrero.supervisor.ui.screens.moduledisabled.ModuleDisabledScreen

internal class ModuleDisabledDestination(
    private val authState: MutableState<AuthNavigationState>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val displayName = authState.value.session?.branding?.displayName ?: "BravoOs"
        // Back leaves auth state alone. Login and Bootstrap are popped on the way here, so it
        // opens Login in place of this entry.
        ModuleDisabledScreen(
            displayName = displayName,
            onBackToLogin = {
                navController.navigate(SupervisorRoute.Login.route) {
                    popUpTo(SupervisorRoute.ModuleDisabled.route) { inclusive = true }
                }
            },
        )
    }
}
