package com.dorrero.supervisor.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.ui.screens.patrol.PatrolLiveScreen

/**
 * Reading each MutableState's value during composition makes this screen recompose when the
 * session or the refresh error changes.
 */
internal class PatrolLiveRouteContent(
    private val authState: MutableState<AuthNavigationState>,
    private val refreshErrorMessage: MutableState<String?>,
    private val navController: NavHostController,
    private val authRepository: AuthRepository,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // moduleEnabled is true only when session, modules and patrol are all non-null and patrol
        // is true. A null anywhere in the chain gives false.
        PatrolLiveScreen(
            moduleEnabled = authState.value.session?.modules?.patrol == true,
            refreshErrorMessage = refreshErrorMessage.value,
            onBack = {
                navController.navigate(SupervisorRoute.Home.route) {
                    // launchSingleTop stops a second Home entry being pushed when Home is already
                    // on top of the back stack.
                    launchSingleTop = true
                }
            },
            onLoadActivePatrols = { authRepository.listActivePatrols() },
            onLoadLivePatrol = { runNumber -> authRepository.getLivePatrol(runNumber) },
            onApproveException = { runNumber, checkpointNumber, reason ->
                authRepository.approvePatrolCheckpointException(runNumber, checkpointNumber, reason)
            },
            onRejectException = { runNumber, checkpointNumber, reason ->
                authRepository.rejectPatrolCheckpointException(runNumber, checkpointNumber, reason)
            },
            onOpenIncident = {
                navController.navigate(SupervisorRoute.Incidents.route) {
                    // Repeated taps on Incidents reuse the entry already on top instead of
                    // stacking copies.
                    launchSingleTop = true
                }
            },
        )
    }
}
