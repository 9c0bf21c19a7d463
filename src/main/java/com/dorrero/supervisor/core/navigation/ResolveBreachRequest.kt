/*
 * Asks the repository to resolve the given breach, passing the number unchanged.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.repository.AuthRepository

internal suspend fun resolveBreachRequest(
    authRepository: AuthRepository,
    breachNumber: String,
) {
    authRepository.resolveBreach(breachNumber)
}
