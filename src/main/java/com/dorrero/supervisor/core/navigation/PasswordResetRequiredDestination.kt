/*
 * Shows the forced password-change screen and moves the user on from it. On submit, the session
 * returned by the password change replaces the shared auth state, and the policy flags then pick
 * the next route. On back, the repository logs out, auth state resets to no stored tokens, and
 * Login opens. Both paths pop this entry, so Back cannot return to it.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.ui.screens.account.PasswordResetRequiredScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PasswordResetRequiredDestination(
    private val authState: MutableState<AuthNavigationState>,
    private val authRepository: AuthRepository,
    private val navController: NavHostController,
    private val coroutineScope: CoroutineScope,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val displayName = authState.value.session?.branding?.displayName ?: "BravoOs"
        PasswordResetRequiredScreen(
            displayName = displayName,
            onSubmit = { current, new ->
                runCatching {
                    // Any exception from here through navigate becomes a failed Result for the
                    // screen, and success is mapped to Unit.
                    val session = authRepository.changePassword(current, new)
                    // Auth state is written before navigating so that the next destination reads
                    // the new session.
                    authState.value = authState.value.copy(
                        session = session,
                        restoreResult = SessionRestoreResult.Restored(session),
                    )
                    // Force update is checked first, so a session that needs an update and also
                    // has the app disabled goes to ForceUpdate.
                    val next = when {
                        session.policy.forceUpdateRequired -> SupervisorRoute.ForceUpdate.route
                        session.policy.supervisorAppEnabled.not() -> SupervisorRoute.ModuleDisabled.route
                        else -> SupervisorRoute.Home.route
                    }
                    navController.navigate(next) {
                        popUpTo(SupervisorRoute.PasswordResetRequired.route) { inclusive = true }
                    }
                }.map { }
            },
            onBackToLogin = {
                coroutineScope.launch {
                    // Logout runs inside the launched coroutine, so the state reset and navigation
                    // wait for it to finish.
                    authRepository.logout()
                    authState.value = AuthNavigationState(
                        isLoading = false,
                        session = null,
                        restoreResult = SessionRestoreResult.NoStoredTokens,
                    )
                    navController.navigate(SupervisorRoute.Login.route) {
                        popUpTo(SupervisorRoute.PasswordResetRequired.route) { inclusive = true }
                    }
                }
            },
        )
    }
}
