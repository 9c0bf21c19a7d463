/*
 * Implements AuthRepository without any backend. Every remote operation throws
 * AuthUserVisibleException with the same not-configured message, and the error mappers pass that
 * exception through unchanged, so the text reaches the user as written. Restoring a session
 * reports that nothing is stored, through both the interface method and an extra method that
 * returns SessionRestoreResult. Logout is the one operation with a side effect: it clears the
 * injected SecureTokenStorage, the only state this class holds.
 */
package com.dorrero.supervisor.core.auth.repository

import com.dorrero.supervisor.core.auth.model.AssignShiftDraft
import com.dorrero.supervisor.core.auth.model.AuthSession
import com.dorrero.supervisor.core.auth.model.AuthUserVisibleException
import com.dorrero.supervisor.core.auth.model.BreachAlertSummary
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportSummary
import com.dorrero.supervisor.core.auth.model.DarSummary
import com.dorrero.supervisor.core.auth.model.IncidentSummary
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary
import com.dorrero.supervisor.core.auth.model.SupervisorShiftSummary
import com.dorrero.supervisor.core.auth.storage.SecureTokenStorage
import com.dorrero.supervisor.core.navigation.SessionRestoreResult

class UnconfiguredAuthRepository(
    private val tokenStorage: SecureTokenStorage
) : AuthRepository {

    /**
     * The exception is thrown before the credentials are used, and because it is already
     * user-visible, toSafeLoginFailure returns it unchanged.
     */
    override suspend fun login(username: String, password: String): AuthSession {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    /**
     * A null result tells the caller that no session exists, matching restoreSessionResult below.
     */
    override suspend fun restoreSession(): AuthSession? = null

    /**
     * This method is not part of AuthRepository, so a caller can reach it only through this
     * concrete type; the result is always NoStoredTokens, whatever the storage holds.
     */
    suspend fun restoreSessionResult(): SessionRestoreResult = SessionRestoreResult.NoStoredTokens

    /**
     * Login always throws and restoreSession always returns null, so this class never produces a
     * session that could reach this method.
     */
    override suspend fun syncCriticalAlerts(session: AuthSession): AuthSession {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun changePassword(currentPassword: String, newPassword: String): AuthSession {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    /**
     * listShifts() with no argument still compiles, because the null default comes from the
     * interface.
     */
    override suspend fun listShifts(date: String?): List<SupervisorShiftSummary> {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun assignShift(draft: AssignShiftDraft): SupervisorShiftSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    /**
     * The list methods throw instead of returning an empty list, so a caller sees an error rather
     * than an empty result.
     */
    override suspend fun listActivePatrols(): List<SupervisorPatrolLiveSummary> {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun getLivePatrol(runNumber: String): SupervisorPatrolLiveSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun approvePatrolCheckpointException(runNumber: String, exceptionNumber: String, supervisorNote: String): SupervisorPatrolLiveSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun rejectPatrolCheckpointException(runNumber: String, exceptionNumber: String, supervisorNote: String): SupervisorPatrolLiveSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun prepareDailyAnalysisReport(siteCode: String, reportingDate: String): DailyAnalysisReportSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun saveDailyAnalysisReportDraft(siteCode: String, reportingDate: String, supervisorFinalNote: String, content: DailyAnalysisReportSummary): DailyAnalysisReportSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun publishDailyAnalysisReport(siteCode: String, reportingDate: String, supervisorFinalNote: String, content: DailyAnalysisReportSummary): DailyAnalysisReportSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun getDarReport(darNumber: String): DarSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    /**
     * Unit-returning actions also throw, so a caller cannot mistake a normal return for a
     * completed action.
     */
    override suspend fun approveDar(darNumber: String, supervisorCode: String) {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun rejectDar(darNumber: String, supervisorCode: String, reason: String) {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun getIncident(incidentNumber: String): IncidentSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun acknowledgeIncident(incidentNumber: String, supervisorCode: String): IncidentSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun resolveIncident(incidentNumber: String, supervisorCode: String, note: String): IncidentSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun acknowledgeBreach(breachNumber: String) {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun resolveBreach(breachNumber: String) {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    override suspend fun dismissBreach(breachNumber: String) {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    /**
     * The note default of null is inherited from AuthRepository and cannot be declared again here.
     */
    override suspend fun authorizeTemporaryExit(
        breachNumber: String,
        durationMinutes: Int,
        note: String?
    ): BreachAlertSummary {
        throw AuthUserVisibleException("BravoOs backend is not configured for this build.")
    }

    /**
     * Storage is cleared even though this class never writes tokens, so signing out removes
     * whatever tokenStorage holds.
     */
    override suspend fun logout() {
        tokenStorage.clear()
    }
}
