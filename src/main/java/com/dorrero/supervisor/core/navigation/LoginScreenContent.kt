/*
 * Shows the login screen and handles each login attempt. It signs in, refreshes the app version
 * state, stores the new session in the shared auth state, and then navigates to one chosen
 * destination. The held MutableState objects are shared with the version refresh, so they are
 * written in that order. Any exception inside the sequence is caught by runCatching and handed
 * back to LoginScreen as the callback's result instead of being thrown.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository
import com.dorrero.supervisor.core.config.AppConfig
import com.dorrero.supervisor.core.update.AppVersionRepository
import com.dorrero.supervisor.core.update.AppVersionState
import com.dorrero.supervisor.ui.screens.login.LoginScreen

internal class LoginScreenContent(
    private val appConfig: AppConfig,
    private val authRepository: AuthRepository,
    private val navController: NavHostController,
    private val appVersionRepository: AppVersionRepository?,
    private val appVersionState: MutableState<AppVersionState?>,
    private val dismissedOptionalUpdateVersionCode: MutableState<Int?>,
    private val authState: MutableState<AuthNavigationState>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LoginScreen(
            appConfig = appConfig,
            onLogin = { email, password ->
                runCatching {
                    // If login throws, nothing below runs, so the auth state and the back stack
                    // stay as they were.
                    val session = authRepository.login(email, password)
                    // The value returned here, not the older appVersionState, decides the first
                    // ForceUpdate branch below.
                    val latestVersionState = refreshAppVersion(
                        appVersionRepository = appVersionRepository,
                        appVersionState = appVersionState,
                        dismissedOptionalUpdateVersionCode = dismissedOptionalUpdateVersionCode,
                        forceRefresh = true
                    )
                    // copy keeps the other auth-state fields and marks the fresh session as
                    // Restored.
                    authState.value = authState.value.copy(
                        session = session,
                        restoreResult = SessionRestoreResult.Restored(session)
                    )
                    // A required app update takes precedence over every session-based destination.
                    val target = when {
                        // when takes the first true branch, so a session that needs both a
                        // password reset and a policy update goes to PasswordResetRequired.
                        latestVersionState?.updateRequired == true -> SupervisorRoute.ForceUpdate.route
                        session.passwordResetRequired -> SupervisorRoute.PasswordResetRequired.route
                        session.policy.forceUpdateRequired -> SupervisorRoute.ForceUpdate.route
                        // ModuleDisabled is reached only when none of the earlier checks matched.
                        !session.policy.supervisorAppEnabled -> SupervisorRoute.ModuleDisabled.route
                        else -> SupervisorRoute.Home.route
                    }
                    navController.navigate(target) {
                        // Removing Login inclusively means Back from the destination does not
                        // return to the login form.
                        popUpTo(SupervisorRoute.Login.route) { inclusive = true }
                    }
                }
            }
        )
    }
}
