/*
 * Renders the DAR review destination by turning shared navigation state into the arguments and
 * callbacks of DarReviewScreen. Every value passed to the screen is read from MutableState holders
 * that the class gets from its creator, so the screen reflects whatever other destinations and
 * actions write into them. Approve and reject each launch runSupervisorAction on the given
 * coroutine scope. They pass it the same state holders and repositories, so progress, result
 * messages and the refreshed session flow back through the state this class reads.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import com.dorrero.supervisor.ui.screens.dar.DarReviewScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own: each constructor argument is a shared holder or service, and every
 * call to invoke reads their current values afresh.
 */
internal class DarReviewContent(
    private val authState: MutableState<AuthNavigationState>,
    private val isRefreshingBootstrap: MutableState<Boolean>,
    private val actionInProgressKey: MutableState<String?>,
    private val actionMessage: MutableState<String?>,
    private val actionMessageScope: MutableState<String?>,
    private val actionErrorMessage: MutableState<String?>,
    private val refreshErrorMessage: MutableState<String?>,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
    private val authRepository: AuthRepository,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    private val incidentDetailRefreshToken: MutableState<Int>
) {
    /**
     * Lets an instance be used as the composable body of a navigation destination; reading the
     * MutableState values here during composition makes the screen recompose when any of them
     * change.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Missing session data becomes safe defaults: no session gives an empty report list and
        // marks DAR review unavailable, because the null check on modules.dar fails. Action and
        // error messages are shown only while actionMessageScope is "dar", so messages from other
        // screens stay hidden here.
        DarReviewScreen(
            reports = authState.value.session?.darReports.orEmpty(),
            isDarReviewAvailable = authState.value.session?.modules?.dar == true,
            isRefreshing = isRefreshingBootstrap.value,
            isActionInProgress = actionInProgressKey.value?.startsWith("dar:") == true,
            actionMessage = actionMessage.value.takeIf { actionMessageScope.value == "dar" },
            actionErrorMessage = actionErrorMessage.value.takeIf { actionMessageScope.value == "dar" },
            refreshErrorMessage = refreshErrorMessage.value,
            onBack = PopBackStackAction(navController),
            onRefresh = RefreshBootstrapAction(
                coroutineScope = coroutineScope,
                navController = navController,
                isRefreshingBootstrap = isRefreshingBootstrap,
                refreshErrorMessage = refreshErrorMessage,
                authRepository = authRepository,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                authState = authState
            ),
            onDarClick = DarSummaryFetcher(
                scope = animatedContentScope,
                authRepository = authRepository
            ),
            onApprove = { darNumber ->
                val session = authState.value.session ?: return@DarReviewScreen
                val supervisorCode = session.supervisorCode ?: return@DarReviewScreen
                coroutineScope.launch {
                    // Builds the key from the DAR number, for example 42 gives "dar:42:approve".
                    // Because the key begins with "dar:", any time it is held in
                    // actionInProgressKey the screen's isActionInProgress check above reads true.
                    // If there is no session or no supervisor code, the early returns above skip
                    // this launch, so the tap does nothing.
                    runSupervisorAction(
                        actionKey = "dar:$darNumber:approve",
                        successMessage = "DAR approved.",
                        action = { authRepository.approveDar(darNumber, supervisorCode.value) },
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
                        incidentDetailRefreshToken = incidentDetailRefreshToken
                    )
                }
            },
            onReject = { darNumber, reason ->
                val session = authState.value.session ?: return@DarReviewScreen
                val supervisorCode = session.supervisorCode ?: return@DarReviewScreen
                coroutineScope.launch {
                    // Works like approve, with a ":reject" key and the user's reason also passed
                    // to rejectDar.
                    runSupervisorAction(
                        actionKey = "dar:$darNumber:reject",
                        successMessage = "DAR rejected.",
                        action = { authRepository.rejectDar(darNumber, supervisorCode.value, reason) },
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
                        incidentDetailRefreshToken = incidentDetailRefreshToken
                    )
                }
            }
        )
    }
}
