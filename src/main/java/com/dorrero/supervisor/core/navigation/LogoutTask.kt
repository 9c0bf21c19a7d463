/*
 * Signs the user out through the repository, resets the shared auth state to a loaded, signed-out
 * value, and then opens Login while clearing the back stack through Home.
 */
package com.dorrero.supervisor.core.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dorrero.supervisor.core.auth.repository.AuthRepository

internal class LogoutTask(
    private val authRepository: AuthRepository,
    private val navController: NavHostController,
    private val authState: MutableState<AuthNavigationState>
) {
    suspend operator fun invoke() {
        // If logout throws, the state reset and the navigation are both skipped.
        authRepository.logout()
        authState.value = AuthNavigationState(isLoading = false, session = null)
        navController.navigate(SupervisorRoute.Login.route) {
            popUpTo(SupervisorRoute.Home.route) { inclusive = true }
        }
    }
}
