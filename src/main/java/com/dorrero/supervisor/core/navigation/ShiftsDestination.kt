/*
 * Renders the shifts screen for one navigation destination, feeding it values read from shared
 * MutableState holders and wiring its callbacks to repository calls. Reading each value during
 * composition makes the screen recompose when the refresh flag, error message or auth session
 * changes. A refresh runs refreshBootstrap in the caller's coroutineScope with these same holders,
 * so anything it writes to them shows up here on the next recomposition.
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
import com.dorrero.supervisor.ui.screens.shifts.ShiftsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on AnimatedContentScope so it can be called from a navigation composable body; the
 * state holders are owned by the caller, and this function only reads them and hands them on.
 */
@Composable
internal fun AnimatedContentScope.ShiftsDestination(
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
            // The session is passed through unchanged and may be null, so ShiftsScreen has to
            // handle that case. Because loadShifts and assignShift suspend, the onLoadShifts and
            // onAssignShift lambdas must be suspend function types, and ShiftsScreen must call
            // them from its own coroutine. By contrast, onRefreshBootstrap launches its coroutine
            // here.
            ShiftsScreen(
                session = authState.value.session,
                isRefreshingBootstrap = isRefreshingBootstrap.value,
                errorMessage = refreshErrorMessage.value,
                onBack = popBackAction(navController),
                onRefreshBootstrap = {
                    coroutineScope.launch {
                        // The refresh gets every holder it might touch, including authState and
                        // the app-version states, and navController, so one call can refresh the
                        // session, the update prompt and navigation together.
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
                onLoadShifts = { shiftDate ->
                    loadShifts(authRepository = authRepository, date = shiftDate)
                },
                onAssignShift = { draft ->
                    assignShift(authRepository = authRepository, draft = draft)
                },
            )
}
