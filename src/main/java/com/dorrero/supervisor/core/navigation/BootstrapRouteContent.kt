/*
 * Shows the bootstrap screen from shared auth state and connects its callbacks to either
 * re-running the session restore or leaving for the resolved route. All state lives in
 * MutableState holders passed in by the caller, so writes made here recompose the screen. The
 * restore runs in the given coroutine scope, and its result replaces the auth state as a whole.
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
import com.dorrero.supervisor.ui.screens.bootstrap.BootstrapScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own, since every field is shared with the caller; appVersionRepository may
 * be null and is passed to the restore call as it is.
 */
internal class BootstrapRouteContent(
    private val authState: MutableState<AuthNavigationState>,
    private val coroutineScope: CoroutineScope,
    private val navController: NavHostController,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Reads authState.value directly, so each write to it re-renders the loading flag and the
        // error message.
        BootstrapScreen(
            isRestoring = authState.value.isLoading,
            restoreErrorMessage = authState.value.restoreResult.toRestoreMessage(),
            onRetry = {
                // Without network the restore is attempted again; otherwise the resolved route is opened.
                if (authState.value.restoreResult is SessionRestoreResult.NetworkUnavailable) {
                    coroutineScope.launch {
                        // Setting isLoading before the suspend call makes the screen show the
                        // restoring state while the restore runs.
                        authState.value = authState.value.copy(isLoading = true)
                        // The version state holders are passed as MutableState references, so any
                        // change the helper makes to them is visible to the composition.
                        val result = restoreSessionRespectingVersion(
                            authRepository = authRepository,
                            appVersionRepository = appVersionRepository,
                            appVersionState = appVersionState,
                            dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                        )
                        // The state is rebuilt rather than copied, so isLoading ends false and
                        // session is null for every result except Restored.
                        authState.value = AuthNavigationState(
                            isLoading = false,
                            session = (result as? SessionRestoreResult.Restored)?.session,
                            restoreResult = result,
                        )
                    }
                } else {
                    navController.navigate(authState.value.restoreResult.toRoute(authState.value.isAuthenticated)) {
                        // Removing Bootstrap inclusively stops back navigation from returning to
                        // this screen.
                        popUpTo(SupervisorRoute.Bootstrap.route) { inclusive = true }
                    }
                }
            },
            onContinue = {
                // Continue opens the route the restore result and the auth flag resolve to; after a
                // network failure that is Login, so the user can go on without a successful restore.
                navController.navigate(authState.value.restoreResult.toRoute(authState.value.isAuthenticated)) {
                    // Same inclusive pop as in onRetry; the force update preview below pops
                    // nothing, so Bootstrap stays beneath it.
                    popUpTo(SupervisorRoute.Bootstrap.route) { inclusive = true }
                }
            },
            onForceUpdatePreview = {
                navController.navigate(SupervisorRoute.ForceUpdate.route)
            },
        )
    }
}
