/*
 * Builds the guards navigation destination by reading shared state holders and passing their
 * current values, plus a back action and a refresh action, to GuardsScreen. The holders come from
 * the caller by reference, so this screen and the refresh action share the same state. Nothing is
 * cached: each composition reads fresh values and creates new action objects.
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
import com.dorrero.supervisor.ui.screens.guards.GuardsScreen
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps references to the caller's MutableState holders rather than their values, so reads here
 * see later writes.
 */
class GuardsDestinationContent(
    private val authState: MutableState<AuthNavigationState>,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String?>,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Arguments are positional, so their order must match GuardsScreen's parameters. A null
        // session gives an empty guard list. Reading each .value here subscribes this composition,
        // so a change to any of these holders recomposes the screen.
        GuardsScreen(
            authState.value.session?.activeGuards.orEmpty(),
            isRefreshingBootstrap.value,
            refreshErrorMessage.value,
            PopBackStackAction(navController = navController),
            RefreshBootstrapAction(
                coroutineScope = coroutineScope,
                navController = navController,
                isRefreshingBootstrap = isRefreshingBootstrap,
                refreshErrorMessage = refreshErrorMessage,
                authRepository = authRepository,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                authState = authState
            )
        )
    }
}
