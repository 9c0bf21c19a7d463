/*
 * Handles each patrol push emitted to it by steering navigation from shared Compose state. The
 * current authState picks the path: a signed-in session gets a bootstrap refresh and then the
 * patrols screen. Otherwise a version-aware session restore runs, its result is written back into
 * authState, and navigation follows from that result.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.notifications.PatrolPushPayload
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import kotlinx.coroutines.flow.FlowCollector

/**
 * The MutableState fields belong to the caller, so writes here, such as the new authState, reach
 * every other reader; appVersionRepository may be null and is passed on unchanged.
 */
internal class PatrolPushCollector(
    private val navController: NavHostController,
    private val authState: MutableState<AuthNavigationState>,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String?>,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
) : FlowCollector<PatrolPushPayload> {
    // A patrol push opens the patrols screen when signed in; otherwise the session is restored first.
    override suspend fun emit(payload: PatrolPushPayload) {
        val current = authState.value
        if (current.session?.isAuthenticated == true) {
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
            // This runs only after refreshBootstrap returns, and the shared Home pop-up option
            // shapes the back stack.
            navController.navigate(SupervisorRoute.Patrols.route) { popUpToHomeOptions() }
            return
        }
        val restoreResult = restoreSessionRespectingVersion(
            authRepository = authRepository,
            appVersionRepository = appVersionRepository,
            appVersionState = appVersionState,
            dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
        )
        // isLoading is cleared, and session is set only for a Restored result; any other result
        // leaves session null but still keeps the result.
        authState.value = AuthNavigationState(
            isLoading = false,
            session = (restoreResult as? SessionRestoreResult.Restored)?.session,
            restoreResult = restoreResult,
        )
        // The route is derived from the result plus the isAuthenticated flag just written, and
        // launchSingleTop stops a second copy of that destination from stacking on top.
        navController.navigate(restoreResult.toRoute(authState.value.isAuthenticated)) {
            popUpTo(SupervisorRoute.Bootstrap.route) { InclusivePopUpTo() }
            launchSingleTop = true
        }
    }
}
