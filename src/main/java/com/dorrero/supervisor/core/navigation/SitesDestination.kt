/*
 * Renders the sites list for one navigation destination, taking the assigned sites from the
 * current auth session and the refresh flag and error from shared MutableState holders. Reading
 * those values during composition ties recomposition to their changes. A refresh runs
 * refreshBootstrap in the caller's coroutineScope with the same holders, so any new session it
 * stores updates the list shown here.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import com.dorrero.supervisor.ui.screens.sites.SitesScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on AnimatedContentScope for use inside a navigation composable; it takes the same
 * parameters as ShiftsDestination, and the caller owns all the holders.
 */
@Composable
internal fun AnimatedContentScope.SitesDestination(
    backStackEntry: NavBackStackEntry,
    authState: MutableState<AuthNavigationState>,
    isRefreshingBootstrap: MutableState<Boolean>,
    refreshErrorMessage: MutableState<String?>,
    navController: NavHostController,
    coroutineScope: CoroutineScope,
    authRepository: AuthRepository,
    appVersionRepository: AppVersionRepository?,
    appVersionState: MutableState<AppVersionState?>,
    dismissedOptionalUpdateVersionCode: MutableState<Int?>,
) {
            // With no session, or a session whose assignedSites is null, orEmpty yields an empty
            // list, so the screen never receives null. For example, right after sign-out the list
            // is empty.
            SitesScreen(
                sites = authState.value.session?.assignedSites.orEmpty(),
                isRefreshingBootstrap = isRefreshingBootstrap.value,
                errorMessage = refreshErrorMessage.value,
                onBack = { navController.popBackStack() },
                onRefreshBootstrap = {
                    coroutineScope.launch {
                        // Runs in a coroutine launched on the caller's scope, because the click
                        // lambda itself cannot suspend.
                        refreshBootstrap(
                            navController = navController,
                            isRefreshingBootstrap = isRefreshingBootstrap,
                            refreshErrorMessage = refreshErrorMessage,
                            authRepository = authRepository,
                            appVersionRepository = appVersionRepository,
                            appVersionState = appVersionState,
                            dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                            authState = authState,
                        )
                    }
                },
            )
}
