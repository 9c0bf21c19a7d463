/*
 * Looks up one incident by number and returns any thrown exception as a failed Result instead of
 * throwing it.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.model.IncidentSummary
import com.dorrero.supervisor.core.auth.repository.AuthRepository

suspend fun fetchIncident(
    authRepository: AuthRepository,
    incidentNumber: String,
): Result<IncidentSummary> {
    // runCatching also catches coroutine cancellation.
    return runCatching {
        authRepository.getIncident(incidentNumber)
    }
}
