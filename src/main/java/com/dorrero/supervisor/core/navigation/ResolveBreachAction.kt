/*
 * Resolves a breach alert by running the repository's resolve request through runSupervisorAction
 * with a fixed success message. The breach number builds a per-action key. Every other argument,
 * from the message holders to the bootstrap refresh and update state, is passed through unchanged.
 * The request is wrapped in a lambda, so it runs only if runSupervisorAction invokes it.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState

internal suspend fun resolveBreach(
    breachNumber: String,
    authRepository: AuthRepository,
    actionInProgressKey: MutableState<String?>,
    actionMessageScope: MutableState<String?>,
    actionMessage: MutableState<String?>,
    actionErrorMessage: MutableState<String?>,
    navController: NavHostController,
    isRefreshingBootstrap: MutableState<Boolean>,
    refreshErrorMessage: MutableState<String?>,
    appVersionRepository: AppVersionRepository?,
    appVersionState: MutableState<AppVersionState?>,
    dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    authState: MutableState<AuthNavigationState>,
    incidentDetailRefreshToken: MutableState<Int>,
) {
    // For breach number B-12 this is "breach:B-12:resolve". The trailing action name keeps it
    // distinct from the temporary-exit key of the same breach.
    val actionKey = "breach:$breachNumber:resolve"
    // The lambda captures authRepository and breachNumber, so the request uses the values given to
    // this call.
    runSupervisorAction(
        actionKey = actionKey,
        successMessage = "Breach alert resolved.",
        action = { resolveBreachRequest(authRepository, breachNumber) },
        actionInProgressKey = actionInProgressKey,
        actionMessageScope = actionMessageScope,
        actionMessage = actionMessage,
        actionErrorMessage = actionErrorMessage,
        navController = navController,
        isRefreshingBootstrap = isRefreshingBootstrap,
        refreshErrorMessage = refreshErrorMessage,
        authRepository = authRepository,
        appVersionRepository = appVersionRepository,
        appVersionState = appVersionState,
        dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
        authState = authState,
        incidentDetailRefreshToken = incidentDetailRefreshToken,
    )
}
