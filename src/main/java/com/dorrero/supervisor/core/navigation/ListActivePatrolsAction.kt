/*
 * Wraps AuthRepository.listActivePatrols as a suspend function object, giving the incidents screen
 * its patrol loader.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary
import com.dorrero.supervisor.core.auth.repository.AuthRepository

internal class ListActivePatrolsAction(
    private val authRepository: AuthRepository,
) : suspend () -> List<SupervisorPatrolLiveSummary> {
    override suspend fun invoke(): List<SupervisorPatrolLiveSummary> =
        authRepository.listActivePatrols()
}
