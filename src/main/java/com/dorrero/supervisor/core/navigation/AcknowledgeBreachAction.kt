/*
 * Wraps a suspend call that acknowledges one fixed breach number through the auth repository when
 * invoked.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.repository.AuthRepository

class AcknowledgeBreachAction(
    private val authRepository: AuthRepository,
    private val breachNumber: String
) {
    suspend operator fun invoke() {
        authRepository.acknowledgeBreach(breachNumber)
    }
}
