package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each invoke starts a new coroutine. isRefreshingBootstrap is not checked here, so repeated taps
 * can run refreshes side by side.
 */
class RefreshBootstrapAction(
    private val coroutineScope: CoroutineScope,
    private val navController: NavHostController,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String>,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository,
    private val appVersionState: MutableState<AppVersionState>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int>,
    private val authState: MutableState<AuthNavigationState>
) : () -> Unit {
    // Runs the bootstrap refresh in the navigation host's coroutine scope.
    override fun invoke() {
        // invoke returns at once. The refresh stops if coroutineScope is cancelled.
        coroutineScope.launch {
            // Receives the same state objects, so its writes reach the screen.
            refreshBootstrap(
                navController,
                isRefreshingBootstrap,
                refreshErrorMessage,
                authRepository,
                appVersionRepository,
                appVersionState,
                dismissedOptionalUpdateVersionCode,
                authState
            )
        }
    }
}
