package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.repository.AuthRepository

/**
 * supervisorCode goes through unchanged; exceptions reach the caller.
 */
internal suspend fun resolveIncidentRequest(
    authRepository: AuthRepository,
    incidentNumber: String,
    supervisorCode: String,
    note: String,
) {
    authRepository.resolveIncident(incidentNumber, supervisorCode, note)
}
