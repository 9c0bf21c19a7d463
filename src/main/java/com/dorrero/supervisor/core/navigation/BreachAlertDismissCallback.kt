/*
 * Dismisses a breach alert. Each call launches a coroutine that runs the dismiss request through
 * runSupervisorAction, passing on the shared UI state holders, repositories and navigation
 * controller. The action key ties the in-progress and message state to this breach, and "Breach
 * alert dismissed." is passed as the success message.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Same shape as ResolveBreachHandler. Only the action key, the success message and the repository
 * call differ.
 */
internal class BreachAlertDismissCallback(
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
        // invoke returns at once and the request runs in coroutineScope, so cancelling that scope
        // stops it.
        coroutineScope.launch {
            // The key is unique per breach and action: breach B-7 gives "breach:B-7:dismiss".
            val actionKey = "breach:$breachNumber:dismiss"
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
                actionKey = actionKey,
                successMessage = "Breach alert dismissed."
            ) {
                // This lambda is the only dismiss-specific work, and runSupervisorAction receives
                // it as the action to run.
                authRepository.dismissBreach(breachNumber)
            }
        }
    }
}
