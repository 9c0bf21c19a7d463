/*
 * Lets non-suspending callers start the suspending refreshBootstrap routine by launching it on the
 * supplied coroutine scope. It holds the navigation, refresh-progress, error, version and auth
 * state and passes each object through unchanged, so refreshBootstrap writes to the same
 * MutableState instances the caller supplied.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RefreshBootstrapLauncher(
    private val coroutineScope: CoroutineScope,
    private val navController: NavHostController,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String?>,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    private val authState: MutableState<AuthNavigationState>
) {
    /**
     * Returns at once without waiting for the refresh; calling it twice starts two independent
     * coroutines.
     */
    operator fun invoke() {
        // The refresh is tied to this scope, so cancelling the scope cancels a refresh in
        // progress.
        coroutineScope.launch {
            refreshBootstrap(
                navController = navController,
                isRefreshingBootstrap = isRefreshingBootstrap,
                refreshErrorMessage = refreshErrorMessage,
                authRepository = authRepository,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                authState = authState
            )
        }
    }
}
