/*
 * Handles the main action on a breach alert card. It looks up the alert's current status in the
 * session, then hands the same state holders, repositories and breach number to either a resolve
 * or an acknowledge handler.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState

import kotlinx.coroutines.CoroutineScope

/**
 * The breach card's main action: an acknowledged breach is resolved, any other is acknowledged.
 */
internal class BreachAlertActionCallback(
    private val coroutineScope: CoroutineScope,
    private val authRepository: AuthRepository,
    private val actionInProgressKey: MutableState<String?>,
    private val actionMessageScope: MutableState<String?>,
    private val actionMessage: MutableState<String?>,
    private val actionErrorMessage: MutableState<String?>,
    private val navController: NavHostController,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val refreshErrorMessage: MutableState<String?>,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    private val authState: MutableState<AuthNavigationState>,
    private val incidentDetailRefreshToken: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(breachNumber: String) {
        // Status comes from the matching alert in the current session. No session or an unknown
        // breach number gives null.
        val status = authState.value.session?.breachAlerts?.firstOrNull { it.breachNumber == breachNumber }?.status
        // The status is trimmed and compared ignoring case, so " ACKNOWLEDGED " picks resolve. A
        // null or any other value picks acknowledge.
        val handler = if (status?.trim().equals("acknowledged", ignoreCase = true)) ::ResolveBreachHandler else ::AcknowledgeBreachHandler
        // A new handler is built on every call and invoked at once with the breach number.
        handler(
            coroutineScope, authRepository, actionInProgressKey, actionMessageScope, actionMessage, actionErrorMessage,
            navController, isRefreshingBootstrap, refreshErrorMessage, appVersionRepository, appVersionState,
            dismissedOptionalUpdateVersionCode, authState, incidentDetailRefreshToken,
        )(breachNumber)
    }
}
