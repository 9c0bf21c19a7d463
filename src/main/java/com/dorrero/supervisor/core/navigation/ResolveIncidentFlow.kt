/*
 * Resolves an incident with a supervisor code and a note. It builds an action key from the
 * incident number and passes that key, a fixed success message and a deferred resolve request to
 * runSupervisorAction. All shared UI, navigation, auth and update state is forwarded unchanged,
 * the same way the breach acknowledge flow does it.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState

internal suspend fun resolveIncidentFlow(
    incidentNumber: String,
    authRepository: AuthRepository,
    supervisorCode: String,
    note: String,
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
    // Incident "42" yields "incident:42:resolve". The supervisorCode and note are not part of the
    // key, so every resolve attempt on one incident shares a key.
    val key = "incident:$incidentNumber:resolve"
    // The lambda captures the code and note now, but the resolve request runs only when
    // runSupervisorAction invokes it.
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
        successMessage = "Incident resolved.",
        action = { resolveIncidentRequest(authRepository, incidentNumber, supervisorCode, note) },
    )
}
