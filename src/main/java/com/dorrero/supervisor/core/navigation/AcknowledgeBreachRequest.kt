/*
 * Sends a breach acknowledgement straight to the repository with no added checks.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.repository.AuthRepository

internal suspend fun acknowledgeBreachRequest(
    authRepository: AuthRepository,
    breachNumber: String,
) {
    authRepository.acknowledgeBreach(breachNumber)
}
