/*
 * Renders the breach-alerts route by reading shared MutableState holders and passing their current
 * values, plus callbacks, to BreachAlertsScreen. Because invoke reads each holder's value during
 * composition, Compose recomposes this content when any of those holders changes. The refresh,
 * act, dismiss and temporary-exit callbacks are handed the same holders, services and coroutine
 * scope, so a submission's progress, messages and errors reach the screen through them. Action
 * keys prefixed "breach:" and the "breach" message scope tie in-progress status and feedback to
 * this screen.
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
import com.dorrero.supervisor.ui.screens.breaches.BreachAlertsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds state holders and services rather than values, so every composition of invoke sees the
 * latest state instead of a snapshot taken at construction.
 */
internal class BreachAlertsRouteContent(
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
    private val incidentDetailRefreshToken: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A null session yields an empty alert list, and hasBreachModule is false because the
        // comparison with true treats a null session or null modules as false.
        val session = authState.value.session
        val breachAlerts = session?.breachAlerts.orEmpty()
        val hasBreachModule = authState.value.session?.modules?.breaches == true
        val refreshing = isRefreshingBootstrap.value
        val inProgressKey = actionInProgressKey.value
        // A null key gives false. Any key starting with "breach:", such as
        // "breach:B12:temporary-exit", marks the whole screen as submitting. Keys set by other
        // screens do not.
        val isSubmittingAction = inProgressKey?.startsWith("breach:") == true
        // Action feedback is only shown when it belongs to the breach screen.
        val currentActionMessage = actionMessage.value
        // For example, a message stored with scope "incident" is hidden here, so feedback from
        // another screen's action is not shown on this one.
        val visibleActionMessage = if (actionMessageScope.value == "breach") currentActionMessage else null
        val currentActionError = actionErrorMessage.value
        val visibleActionError = if (actionMessageScope.value == "breach") currentActionError else null
        // Unlike action feedback, the refresh error is not filtered by scope and is shown whenever
        // it is set.
        val refreshError = refreshErrorMessage.value
        // This and the other callback objects are built anew on each composition rather than
        // remembered. They hold only references to the shared holders and services.
        val breachRefreshCallback =
            RefreshBootstrapAction(
                coroutineScope = coroutineScope,
                navController = navController,
                isRefreshingBootstrap = isRefreshingBootstrap,
                refreshErrorMessage = refreshErrorMessage,
                authRepository = authRepository,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                authState = authState,
            )
        // The act and dismiss callbacks receive identical dependencies, including
        // incidentDetailRefreshToken, and differ only in which callback class handles the breach.
        val breachAlertActionCallback =
            BreachAlertActionCallback(
                coroutineScope = coroutineScope,
                authRepository = authRepository,
                actionInProgressKey = actionInProgressKey,
                actionMessageScope = actionMessageScope,
                actionMessage = actionMessage,
                actionErrorMessage = actionErrorMessage,
                navController = navController,
                isRefreshingBootstrap = isRefreshingBootstrap,
                refreshErrorMessage = refreshErrorMessage,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                authState = authState,
                incidentDetailRefreshToken = incidentDetailRefreshToken,
            )
        val breachAlertDismissCallback =
            BreachAlertDismissCallback(
                coroutineScope = coroutineScope,
                authRepository = authRepository,
                actionInProgressKey = actionInProgressKey,
                actionMessageScope = actionMessageScope,
                actionMessage = actionMessage,
                actionErrorMessage = actionErrorMessage,
                navController = navController,
                isRefreshingBootstrap = isRefreshingBootstrap,
                refreshErrorMessage = refreshErrorMessage,
                appVersionRepository = appVersionRepository,
                appVersionState = appVersionState,
                dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                authState = authState,
                incidentDetailRefreshToken = incidentDetailRefreshToken,
            )
        // onBack pops the navigation back stack. The other handlers route into the callbacks and
        // lambdas built above.
        BreachAlertsScreen(
            alerts = breachAlerts,
            hasBreachModule = hasBreachModule,
            isRefreshingBootstrap = refreshing,
            isSubmittingAction = isSubmittingAction,
            actionMessage = visibleActionMessage,
            actionError = visibleActionError,
            refreshError = refreshError,
            onBack = PopBackStackAction(navController = navController),
            onRefresh = breachRefreshCallback,
            onActOnBreach = breachAlertActionCallback,
            onDismissBreach = breachAlertDismissCallback,
            onTemporaryExit = { breachNumber: String, durationMinutes: Int, note: String? ->
                val actionKey = "breach:$breachNumber:temporary-exit"
                val message = "Temporary exit authorized."
                val action: suspend () -> Unit =
                    authorizeTemporaryExitRequest(
                        authRepository = authRepository,
                        breachNumber = breachNumber,
                        durationMinutes = durationMinutes,
                        note = note,
                    )
                coroutineScope.launch {
                    // The temporary exit runs through the same runSupervisorAction path as the
                    // other breach actions. Its key "breach:<number>:temporary-exit" matches the
                    // "breach:" prefix checked for isSubmittingAction. The request is wrapped
                    // beforehand as a suspend function by authorizeTemporaryExitRequest and only
                    // invoked inside runSupervisorAction, which runs in the captured
                    // coroutineScope and receives the fixed success message "Temporary exit
                    // authorized."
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
                        successMessage = message,
                        action = action,
                    )
                }
            },
        )
    }

}
