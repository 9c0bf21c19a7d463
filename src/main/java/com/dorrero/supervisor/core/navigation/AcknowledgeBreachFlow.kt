/*
 * Acknowledges a breach alert. It builds an action key from the breach number and hands that key,
 * a fixed success message and a deferred acknowledge request to runSupervisorAction. All the UI,
 * navigation, auth and update state it receives is forwarded unchanged.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState

internal suspend fun acknowledgeBreachFlow(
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
    // The key holds both the breach number and the verb, so breach "B-7" yields
    // "breach:B-7:acknowledge". This keeps it apart from incident keys, which start with
    // "incident:".
    val key = "breach:$breachNumber:acknowledge"
    // The acknowledge call is wrapped in a lambda, so the repository request runs only when
    // runSupervisorAction invokes action, not here.
    runSupervisorAction(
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
        actionKey = key,
        successMessage = "Breach alert acknowledged.",
        action = { acknowledgeBreachRequest(authRepository, breachNumber) },
    )
}
