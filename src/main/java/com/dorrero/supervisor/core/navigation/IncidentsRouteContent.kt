/*
 * Connects the incidents screen to the shared navigation state. It reads the session's incident
 * list and module flag from authState and turns the shared MutableState holders into the screen's
 * inputs. Each user callback is an action object or coroutine that receives those same holders.
 * Anything an action writes to them, such as progress keys, scoped messages, refresh errors or the
 * detail refresh token, is read back here when the route recomposes. Resolving is built inline: it
 * needs the session's supervisor code and runs the repository call through runSupervisorAction in
 * coroutineScope.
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
import com.dorrero.supervisor.ui.screens.incidents.IncidentsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reading each holder's value during composition means a change to any of them recomposes this
 * route, while the holders themselves are passed on unread so actions can update them later.
 */
@Composable
internal fun IncidentsRouteContent(
    animatedContentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
    authState: MutableState<AuthNavigationState>,
    isRefreshingBootstrap: MutableState<Boolean>,
    actionInProgressKey: MutableState<String?>,
    actionMessage: MutableState<String?>,
    actionMessageScope: MutableState<String?>,
    actionErrorMessage: MutableState<String?>,
    refreshErrorMessage: MutableState<String?>,
    incidentDetailRefreshToken: MutableState<Int>,
    navController: NavHostController,
    coroutineScope: CoroutineScope,
    authRepository: AuthRepository,
    appVersionRepository: AppVersionRepository?,
    appVersionState: MutableState<AppVersionState?>,
    dismissedOptionalUpdateVersionCode: MutableState<Int?>,
) {
    // Without a session, modules is null, so moduleEnabled falls back to false.
    val modules = authState.value.session?.modules
    // A missing session also yields an empty incident list, so the screen renders empty instead of
    // failing.
    val incidents = authState.value.session?.incidents.orEmpty()
    // isResolving matches any in-progress key with the "incident:" prefix: resolving incident 42
    // builds "incident:42:resolve", which matches. Messages are shown only when actionMessageScope
    // is "incident", so text left by another screen's action is hidden here.
    IncidentsScreen(
        incidents = incidents,
        moduleEnabled = modules?.incidents ?: false,
        isRefreshing = isRefreshingBootstrap.value,
        isResolving = actionInProgressKey.value?.startsWith("incident:") == true,
        actionMessage = actionMessage.value.takeIf { actionMessageScope.value == "incident" },
        actionErrorMessage = actionErrorMessage.value.takeIf { actionMessageScope.value == "incident" },
        refreshErrorMessage = refreshErrorMessage.value,
        detailRefreshToken = incidentDetailRefreshToken.value,
        onBack = PopBackStackAction(navController = navController),
        onRefreshRequested = RefreshBootstrapAction(
            coroutineScope = coroutineScope,
            navController = navController,
            isRefreshingBootstrap = isRefreshingBootstrap,
            refreshErrorMessage = refreshErrorMessage,
            authRepository = authRepository,
            appVersionRepository = appVersionRepository,
            appVersionState = appVersionState,
            dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
            authState = authState,
        ),
        onLoadPatrols = ListActivePatrolsAction(
            authRepository = authRepository,
        ),
        onAcknowledgeRequested = AcknowledgeIncidentAction(
            authState = authState,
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
            incidentDetailRefreshToken = incidentDetailRefreshToken,
        ),
        onResolveRequested = { incidentNumber, resolutionNote ->
            val successMessage = "Incident resolved."
            val key = "incident:$incidentNumber:resolve"
            val supervisorCode = authState.value.session?.supervisorCode
                ?: return@IncidentsScreen
            coroutineScope.launch {
                // The action lambda captures supervisorCode resolved before launch, so a session
                // change after the tap does not change the code sent. When the session has no
                // supervisor code, the early return above skips the launch entirely.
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
                    successMessage = successMessage,
                    action = {
                        authRepository.resolveIncident(
                            incidentNumber = incidentNumber,
                            supervisorCode = supervisorCode.value,
                            note = resolutionNote,
                        )
                    },
                )
            }
        },
    )
}
