/*
 * Forwards a shift-assignment draft to the repository and returns its summary; being suspend, it
 * needs a coroutine.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.model.AssignShiftDraft
import com.dorrero.supervisor.core.auth.model.SupervisorShiftSummary
import com.dorrero.supervisor.core.auth.repository.AuthRepository

internal suspend fun assignShift(
    authRepository: AuthRepository,
    draft: AssignShiftDraft,
): SupervisorShiftSummary = authRepository.assignShift(draft)
