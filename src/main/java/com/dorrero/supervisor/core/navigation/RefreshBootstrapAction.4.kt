package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit so it can be passed wherever a plain callback is expected, carrying all
 * the state the refresh needs.
 */
internal class RefreshBootstrapAction(
    private val coroutineScope: CoroutineScope,
    private val navController: NavHostController,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String>,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository,
    private val appVersionState: MutableState<AppVersionState>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int>,
    private val authState: MutableState<AuthNavigationState>,
) : () -> Unit {
    /**
     * Returns at once; the refresh runs inside coroutineScope and stops if that scope is
     * cancelled.
     */
    override fun invoke() {
        coroutineScope.launch {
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
