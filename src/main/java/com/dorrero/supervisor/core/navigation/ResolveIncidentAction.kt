/*
 * Passes an incident resolution straight to the repository. Any exception it throws reaches the
 * caller unwrapped, unlike fetchIncident.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.repository.AuthRepository

suspend fun resolveIncidentAction(
    authRepository: AuthRepository,
    incidentNumber: String,
    supervisorCode: String,
    note: String,
) {
    authRepository.resolveIncident(
        incidentNumber,
        supervisorCode,
        note,
    )
}
