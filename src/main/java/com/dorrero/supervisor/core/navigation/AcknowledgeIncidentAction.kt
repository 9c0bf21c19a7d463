/*
 * Acknowledges an incident on behalf of the signed-in supervisor, given only its number. invoke
 * reads the session and its supervisor code from authState, then launches a coroutine that calls
 * runSupervisorAction with a per-incident action key, a success message and the shared UI state
 * holders, passing the repository call as its trailing block. Apart from authState, this class
 * only forwards the state holders and repositories and reads none of them itself.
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
 * Implementing (String) -> Unit lets an instance be passed wherever a plain incident-number
 * callback is expected.
 */
internal class AcknowledgeIncidentAction(
    private val authState: MutableState<AuthNavigationState>,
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
    private val incidentDetailRefreshToken: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(incidentNumber: String) {
        // If there is no session or no supervisor code, the call returns at once, launching
        // nothing and setting no message.
        val session = authState.value.session ?: return
        val supervisorCode = session.supervisorCode ?: return

        coroutineScope.launch {
            // For incident number 42 the key is "incident:42:acknowledge", so each incident and
            // action pair gets its own key.
            runSupervisorAction(
                actionKey = "incident:$incidentNumber:acknowledge",
                successMessage = "Incident acknowledged.",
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
            ) {
                // This block runs inside the launched coroutine. supervisorCode was captured
                // before the launch, so a later change to the session does not alter it.
                authRepository.acknowledgeIncident(incidentNumber, supervisorCode.value)
            }
        }
    }
}
