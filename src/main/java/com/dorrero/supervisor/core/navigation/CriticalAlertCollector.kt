/*
 * Turns each critical alert push into a bootstrap refresh, but only while the session is
 * authenticated. The collector receives every state holder and dependency that refreshBootstrap
 * needs when it is built. Each emission forwards these unchanged, and the payload's contents are
 * never read. Collecting a flow of pushes with this object is what drives the refresh.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.notifications.CriticalAlertPushPayload
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import kotlinx.coroutines.flow.FlowCollector

internal class CriticalAlertCollector(
    private val authState: MutableState<AuthNavigationState>,
    private val navController: NavHostController,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String?>,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
) : FlowCollector<CriticalAlertPushPayload> {
    // Each critical alert push triggers a bootstrap refresh, but only for an authenticated session.
    override suspend fun emit(value: CriticalAlertPushPayload) {
        // The session is read at each emission rather than at construction, so signing out between
        // pushes stops later refreshes.
        val session = authState.value.session
        // A null session compares as false here, so no refresh runs before sign-in.
        if (session?.isAuthenticated == true) {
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
