package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The same refresh call as Home's onRefresh, packaged as a plain () -> Unit so it can be passed
 * wherever a callback is expected. It keeps references to the shared state holders so the refresh
 * updates the same auth, version and error state the screens read.
 */
internal class RefreshBootstrapAction(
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
    override fun invoke() {
        // invoke returns immediately. Each call launches a separate coroutine in coroutineScope,
        // which is cancelled along with that scope.
        coroutineScope.launch {
            invoke(this)
        }
    }

    /**
     * Wraps refreshBootstrap as a suspend (CoroutineScope) -> Unit so the refresh can be awaited.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends the caller until refreshBootstrap returns. Any exception it throws reaches the
        // caller.
        refreshBootstrap(
            navController = this.navController,
            isRefreshingBootstrap = this.isRefreshingBootstrap,
            refreshErrorMessage = this.refreshErrorMessage,
            authRepository = this.authRepository,
            appVersionRepository = this.appVersionRepository,
            appVersionState = this.appVersionState,
            dismissedOptionalUpdateVersionCode = this.dismissedOptionalUpdateVersionCode,
            authState = this.authState,
        )
    }
}
