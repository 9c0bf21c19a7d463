/*
 * Fetches the shift summaries for one date string from the repository, suspending until they
 * arrive.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.model.SupervisorShiftSummary
import com.dorrero.supervisor.core.auth.repository.AuthRepository

internal suspend fun loadShifts(
    authRepository: AuthRepository,
    date: String,
): List<SupervisorShiftSummary> = authRepository.listShifts(date)
