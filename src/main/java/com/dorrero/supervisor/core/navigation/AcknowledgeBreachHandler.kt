/*
 * Sends a breach acknowledgement in the background: invoking the handler launches a coroutine that
 * hands runSupervisorAction the caller's shared state, navigation and update objects, a per-breach
 * action key and a success message, with the repository's acknowledgeBreach call as the work
 * block. The handler keeps no state of its own, and every MutableState it holds belongs to its
 * caller.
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
 * Implementing (String) -> Unit lets this be passed wherever a breach-number callback is expected;
 * all constructor values are forwarded unchanged.
 */
internal class AcknowledgeBreachHandler(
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
        // invoke returns at once, and the request runs in coroutineScope, so cancelling that scope
        // cancels the request.
        coroutineScope.launch {
            // For breach "B7" the key is "breach:B7:acknowledge", which keeps it apart from the
            // resolve key for the same breach.
            val actionKey = "breach:$breachNumber:acknowledge"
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
                successMessage = "Breach alert acknowledged."
            ) {
                authRepository.acknowledgeBreach(breachNumber)
            }
        }
    }
}
