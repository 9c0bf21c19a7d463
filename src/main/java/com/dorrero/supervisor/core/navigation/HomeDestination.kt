/*
 * Renders the home screen from shared Compose state and wires its callbacks to navigation, a
 * bootstrap refresh and logout. Screen values are read from the MutableState holders during
 * composition, while refresh and logout run as coroutines in the injected scope and write back
 * into those same holders. The eight menu callbacks each navigate to one SupervisorRoute.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.config.AppConfig
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import com.dorrero.supervisor.ui.screens.home.HomeScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes the state holders themselves rather than their values, so refreshBootstrap and LogoutTask
 * can update auth, version and error state that this screen and any other holder observe.
 */
internal class HomeDestination(
    private val appConfig: AppConfig,
    private val authState: MutableState<AuthNavigationState>,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String?>,
    private val coroutineScope: CoroutineScope,
    private val navController: NavHostController,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
) {
    /**
     * The operator form lets a destination instance be called like a composable function with the
     * back stack entry.
     */
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // Reading each .value inside composition subscribes to it, so when a refresh flips
        // isRefreshingBootstrap or sets refreshErrorMessage, HomeScreen recomposes with the new
        // values.
        HomeScreen(
            session = authState.value.session,
            appConfig = appConfig,
            isRefreshing = isRefreshingBootstrap.value,
            refreshErrorMessage = refreshErrorMessage.value,
            onRefresh = {
                coroutineScope.launch {
                    // Each tap launches its own coroutine, and nothing here cancels or skips a
                    // refresh that is already running.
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
            onOpenShifts = { navController.navigate(SupervisorRoute.Shifts.route) },
            onOpenSites = { navController.navigate(SupervisorRoute.Sites.route) },
            onOpenGuards = { navController.navigate(SupervisorRoute.Guards.route) },
            onOpenBreaches = { navController.navigate(SupervisorRoute.Breaches.route) },
            onOpenIncidents = { navController.navigate(SupervisorRoute.Incidents.route) },
            onOpenPatrols = { navController.navigate(SupervisorRoute.Patrols.route) },
            onOpenDarReview = { navController.navigate(SupervisorRoute.DarReview.route) },
            onOpenDailyReports = { navController.navigate(SupervisorRoute.DailyReports.route) },
            onLogout = {
                coroutineScope.launch {
                    // Runs in coroutineScope like refresh, so the click returns before
                    // LogoutTask finishes.
                    LogoutTask(
                        authRepository = authRepository,
                        navController = navController,
                        authState = authState,
                    )()
                }
            },
        )
    }
}
