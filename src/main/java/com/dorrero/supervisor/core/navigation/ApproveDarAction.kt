/*
 * Turns a DAR approval request into a supervisor action. The instance is handed out as a (String)
 * -> Unit callback. Each call reads the signed-in supervisor's code, then launches a coroutine
 * that gives runSupervisorAction the approve call and the shared Compose state holders it works
 * on.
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
 * Holds only references to state and services owned elsewhere. Every MutableState is passed
 * through unchanged, so anything runSupervisorAction writes lands in holders the caller also
 * reads.
 */
internal class ApproveDarAction(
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
    override fun invoke(darNumber: String) {
        // With no session or no supervisor code, the call returns at once: nothing is launched and
        // no message state is touched.
        val supervisorCode = authState.value.session?.supervisorCode ?: return
        coroutineScope.launch {
            // The key is built per DAR, so "D-17" gives "dar:D-17:approve". The approve lambda
            // uses the code captured before launch, and runSupervisorAction decides when that
            // lambda runs.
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
                actionKey = "dar:$darNumber:approve",
                successMessage = "DAR approved.",
                action = { authRepository.approveDar(darNumber, supervisorCode.value) },
            )
        }
    }
}
