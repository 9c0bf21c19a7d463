/*
 * Wraps a bootstrap refresh as a no-argument callback. It keeps the navigation controller, refresh
 * flags, and auth and version state the refresh needs, so callers only have to invoke it.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches a bootstrap refresh in the given coroutine scope.
 */
internal class BootstrapRefreshAction(
    private val coroutineScope: CoroutineScope,
    private val navController: NavHostController,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String?>,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    private val authState: MutableState<AuthNavigationState>,
) : () -> Unit {
    /**
     * Calling the instance as a function and calling launchBootstrapRefresh by name do the same
     * thing.
     */
    override fun invoke() {
        launchBootstrapRefresh()
    }

    fun launchBootstrapRefresh() {
        // Each call launches a separate coroutine and returns before the refresh finishes. The
        // work is cancelled when coroutineScope is cancelled.
        coroutineScope.launch {
            // appVersionRepository may be null and is passed on as is, so refreshBootstrap handles
            // that case.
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
    }
}
