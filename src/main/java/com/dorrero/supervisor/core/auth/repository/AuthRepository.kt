/*
 * A contract for sign-in, session handling and supervisor workflow calls, in which every operation
 * is suspend and must run inside a coroutine. Login and restoreSession produce the AuthSession
 * that the other calls build on; restoreSession is nullable, so callers must handle having no
 * session. syncCriticalAlerts and changePassword return an AuthSession, which lets the caller
 * replace the one it holds.
 */
package com.dorrero.supervisor.core.auth.repository

import com.dorrero.supervisor.core.auth.model.AssignShiftDraft
import com.dorrero.supervisor.core.auth.model.AuthSession
import com.dorrero.supervisor.core.auth.model.BreachAlertSummary
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportSummary
import com.dorrero.supervisor.core.auth.model.DarSummary
import com.dorrero.supervisor.core.auth.model.IncidentSummary
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary
import com.dorrero.supervisor.core.auth.model.SupervisorShiftSummary

interface AuthRepository {
    suspend fun login(username: String, password: String): AuthSession
    suspend fun restoreSession(): AuthSession?
    suspend fun syncCriticalAlerts(session: AuthSession): AuthSession
    suspend fun changePassword(currentPassword: String, newPassword: String): AuthSession
    /**
     * The default null is declared here, and overrides inherit it because Kotlin forbids
     * redeclaring defaults in an override.
     */
    suspend fun listShifts(date: String? = null): List<SupervisorShiftSummary>
    suspend fun assignShift(draft: AssignShiftDraft): SupervisorShiftSummary
    suspend fun listActivePatrols(): List<SupervisorPatrolLiveSummary>
    suspend fun getLivePatrol(runNumber: String): SupervisorPatrolLiveSummary
    suspend fun approvePatrolCheckpointException(runNumber: String, exceptionNumber: String, supervisorNote: String): SupervisorPatrolLiveSummary
    suspend fun rejectPatrolCheckpointException(runNumber: String, exceptionNumber: String, supervisorNote: String): SupervisorPatrolLiveSummary
    suspend fun prepareDailyAnalysisReport(siteCode: String, reportingDate: String): DailyAnalysisReportSummary
    suspend fun saveDailyAnalysisReportDraft(siteCode: String, reportingDate: String, supervisorFinalNote: String, content: DailyAnalysisReportSummary): DailyAnalysisReportSummary
    suspend fun publishDailyAnalysisReport(siteCode: String, reportingDate: String, supervisorFinalNote: String, content: DailyAnalysisReportSummary): DailyAnalysisReportSummary
    suspend fun getDarReport(darNumber: String): DarSummary
    /**
     * The DAR and breach actions that return Unit give no updated state, so a caller must fetch
     * again, for example with getDarReport, to see the result.
     */
    suspend fun approveDar(darNumber: String, supervisorCode: String)
    suspend fun rejectDar(darNumber: String, supervisorCode: String, reason: String)
    suspend fun getIncident(incidentNumber: String): IncidentSummary
    suspend fun acknowledgeIncident(incidentNumber: String, supervisorCode: String): IncidentSummary
    suspend fun resolveIncident(incidentNumber: String, supervisorCode: String, note: String): IncidentSummary
    suspend fun acknowledgeBreach(breachNumber: String)
    suspend fun resolveBreach(breachNumber: String)
    suspend fun dismissBreach(breachNumber: String)
    /**
     * The note defaults to null here, so implementations receive null when a caller omits it.
     */
    suspend fun authorizeTemporaryExit(breachNumber: String, durationMinutes: Int, note: String? = null): BreachAlertSummary
    suspend fun logout()
}
