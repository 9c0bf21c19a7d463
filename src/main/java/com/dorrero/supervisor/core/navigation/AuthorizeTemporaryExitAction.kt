/*
 * Stores the arguments for a temporary exit authorization and passes them to the repository when
 * invoked.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.repository.AuthRepository

internal class AuthorizeTemporaryExitAction(
    private val authRepository: AuthRepository,
    private val breachNumber: String,
    private val durationMinutes: Int,
    private val note: String
) {
    /**
     * Each call suspends on authorizeTemporaryExit with the same stored values.
     */
    suspend operator fun invoke() {
        authRepository.authorizeTemporaryExit(
            breachNumber = breachNumber,
            durationMinutes = durationMinutes,
            note = note
        )
    }
}
