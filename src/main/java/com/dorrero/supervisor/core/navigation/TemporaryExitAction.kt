/*
 * Authorizes a temporary exit from a breach for a given number of minutes, with a note, through
 * runSupervisorAction. It mirrors the resolve action, using a per-breach key and a fixed success
 * message. The request is built by authorizeTemporaryExitRequest. All UI, refresh and update state
 * is handed on unchanged.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState

internal suspend fun temporaryExit(
    breachNumber: String,
    authRepository: AuthRepository,
    durationMinutes: Int,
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
    // For breach B-12 this yields "breach:B-12:temporary-exit", which differs from the resolve key
    // for the same breach.
    val actionKey = "breach:$breachNumber:temporary-exit"
    // authorizeTemporaryExitRequest only builds a lambda here; the repository call waits until
    // runSupervisorAction invokes it. The non-null note is accepted by its nullable parameter.
    runSupervisorAction(
        actionKey = actionKey,
        successMessage = "Temporary exit authorized.",
        action = authorizeTemporaryExitRequest(
            authRepository = authRepository,
            breachNumber = breachNumber,
            durationMinutes = durationMinutes,
            note = note,
        ),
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
