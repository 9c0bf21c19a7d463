/*
 * Wraps a temporary exit authorization in a suspend lambda, so the repository call runs only when
 * the lambda is invoked.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.repository.AuthRepository

internal fun authorizeTemporaryExitRequest(
    authRepository: AuthRepository,
    breachNumber: String,
    durationMinutes: Int,
    note: String?,
): suspend () -> Unit = { authRepository.authorizeTemporaryExit(breachNumber, durationMinutes, note) }
