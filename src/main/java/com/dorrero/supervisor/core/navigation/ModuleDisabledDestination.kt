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
        // Back pops only this entry and leaves auth state alone, so the screen shown next is
        // whatever lies below it on the back stack.
        ModuleDisabledScreen(
            displayName = displayName,
            onBackToLogin = {
                navController.popBackStack()
            },
        )
    }
}
