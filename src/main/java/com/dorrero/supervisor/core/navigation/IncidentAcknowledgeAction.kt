/*
 * Acknowledges one incident by passing the incident number and supervisor code to the repository
 * through runSupervisorAction. The caller's shared MutableState holders and repositories go along
 * unchanged, with a per-incident action key and a fixed success message.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import kotlinx.coroutines.CoroutineScope

/**
 * All MutableState holders come from the caller, so this class shares them rather than creating
 * its own. The nullable appVersionRepository is passed on as it is.
 */
private class IncidentAcknowledgeAction(
    private val incidentNumber: String,
    private val authRepository: AuthRepository,
    private val supervisorCode: String,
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
    private val incidentDetailRefreshToken: MutableState<Int>,
) {
    /**
     * This is a suspend member extension on CoroutineScope, so it can only be called inside a
     * coroutine where both this action and a CoroutineScope are available as receivers.
     */
    suspend operator fun CoroutineScope.invoke() {
            // The key embeds the incident number, so incident "INC-42" gives
            // "incident:INC-42:acknowledge". This keeps it distinct from other incidents and from
            // other actions on the same incident.
            val actionKey = "incident:$incidentNumber:acknowledge"
            // supervisorCode goes to the repository unchanged.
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
                successMessage = "Incident acknowledged.",
                action = { authRepository.acknowledgeIncident(incidentNumber, supervisorCode) },
            )
        }
}
