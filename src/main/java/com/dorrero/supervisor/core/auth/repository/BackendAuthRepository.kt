/*
 * Turns supervisor backend responses into the app's session and domain models, and runs every
 * authenticated supervisor call against that backend. Top-level mappers convert bootstrap,
 * critical-alert, shift, patrol, DAR, incident, breach and daily-report DTOs into models, filling
 * defaults or nulls where the server left fields out or blank. BackendAuthRepository drives
 * sign-in and restore: it obtains tokens, builds a session either from bootstrap or as a
 * password-reset session, and writes tokens to SecureTokenStorage. Later calls go through
 * supervisorAction, which reads the stored tokens on each call to form the Bearer header, so the
 * repository and storage share token state. Logout unregisters the device with the current token
 * and then clears storage.
 */
package com.dorrero.supervisor.core.auth.repository

import com.dorrero.supervisor.core.auth.api.SupervisorBackendApi
import com.dorrero.supervisor.core.auth.dto.AssignShiftRequestDto
import com.dorrero.supervisor.core.auth.dto.BootstrapBrandingDto
import com.dorrero.supervisor.core.auth.dto.BootstrapBreachAlertDto
import com.dorrero.supervisor.core.auth.dto.BootstrapDarSummaryDto
import com.dorrero.supervisor.core.auth.dto.BootstrapDto
import com.dorrero.supervisor.core.auth.dto.BootstrapIncidentActionDto
import com.dorrero.supervisor.core.auth.dto.BootstrapIncidentMediaDto
import com.dorrero.supervisor.core.auth.dto.BootstrapIncidentSummaryDto
import com.dorrero.supervisor.core.auth.dto.BreachActionRequestDto
import com.dorrero.supervisor.core.auth.dto.ChangePasswordRequestDto
import com.dorrero.supervisor.core.auth.dto.CriticalAlertsDto
import com.dorrero.supervisor.core.auth.dto.DailyAnalysisReportContentDto
import com.dorrero.supervisor.core.auth.dto.DailyAnalysisReportDto
import com.dorrero.supervisor.core.auth.dto.DailyAnalysisReportIncidentsDto
import com.dorrero.supervisor.core.auth.dto.DailyAnalysisReportRequestDto
import com.dorrero.supervisor.core.auth.dto.DarReviewRequestDto
import com.dorrero.supervisor.core.auth.dto.LoginRequestDto
import com.dorrero.supervisor.core.auth.dto.LoginUserDto
import com.dorrero.supervisor.core.auth.dto.RefreshRequestDto
import com.dorrero.supervisor.core.auth.dto.SupervisorIncidentActionRequestDto
import com.dorrero.supervisor.core.auth.dto.SupervisorLiveCheckpointDto
import com.dorrero.supervisor.core.auth.dto.SupervisorLiveLocationDto
import com.dorrero.supervisor.core.auth.dto.SupervisorLivePatrolDto
import com.dorrero.supervisor.core.auth.dto.SupervisorPatrolExceptionDto
import com.dorrero.supervisor.core.auth.dto.SupervisorPatrolExceptionReviewRequestDto
import com.dorrero.supervisor.core.auth.dto.SupervisorPatrolLinkedIncidentDto
import com.dorrero.supervisor.core.auth.dto.SupervisorShiftDto
import com.dorrero.supervisor.core.auth.model.ActiveGuardSummary
import com.dorrero.supervisor.core.auth.model.AssignShiftDraft
import com.dorrero.supervisor.core.auth.model.AssignedSiteSummary
import com.dorrero.supervisor.core.auth.model.AuthSession
import com.dorrero.supervisor.core.auth.model.AuthTokens
import com.dorrero.supervisor.core.auth.model.BreachAlertSummary
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportContent
import com.dorrero.supervisor.core.auth.model.DailyAnalysisReportSummary
import com.dorrero.supervisor.core.auth.model.DarReportContent
import com.dorrero.supervisor.core.auth.model.DarSummary
import com.dorrero.supervisor.core.auth.model.EnabledSupervisorModules
import com.dorrero.supervisor.core.auth.model.IncidentActionSummary
import com.dorrero.supervisor.core.auth.model.IncidentMediaSummary
import com.dorrero.supervisor.core.auth.model.IncidentSummary
import com.dorrero.supervisor.core.auth.model.SupervisorAppPolicy
import com.dorrero.supervisor.core.auth.model.SupervisorCoverageSummary
import com.dorrero.supervisor.core.auth.model.SupervisorDashboardSummary
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolException
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLinkedIncident
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveCheckpoint
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveLocation
import com.dorrero.supervisor.core.auth.model.SupervisorPatrolLiveSummary
import com.dorrero.supervisor.core.auth.model.SupervisorShiftSummary
import com.dorrero.supervisor.core.auth.storage.SecureTokenStorage
import com.dorrero.supervisor.core.branding.TenantBranding
import com.dorrero.supervisor.core.incidents.operationalIncidentCounters
import com.dorrero.supervisor.core.logging.SafeLog
import com.dorrero.supervisor.core.model.SupervisorCode
import com.dorrero.supervisor.core.navigation.SessionRestoreResult
import com.dorrero.supervisor.core.notifications.SupervisorPushTokenRegistrar
import retrofit2.HttpException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException

/**
 * Only the access token is sent; the refresh token never leaves storage except in the refresh
 * request. For accessToken "abc" this yields "Bearer abc".
 */
internal fun AuthTokens.bearerHeader(): String = "Bearer $accessToken"

/**
 * Only an HTTP 401 counts. A 403, a 426, an I/O error or any other status returns false, so
 * restoreSessionResult maps those to other results and keeps the stored tokens.
 */
internal fun Throwable.isUnrecoverableAuthFailure(): Boolean =
    this is HttpException && code() == 401

/**
 * A new SimpleDateFormat is built on every call, so no instance is shared between coroutines on
 * different threads. The 'Z' is quoted, so it is literal text and does not come from the time
 * zone.
 */
internal fun nowIsoTimestamp(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        // Because the trailing Z is literal, the formatter must run in UTC. Without this line the
        // device's local time would be printed and still labelled Z.
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(Date())

/**
 * Null lists in the critical-alerts payload keep the session's current data. A non-null breach
 * list replaces the breaches outright, so an empty list clears them. A non-null incident list is
 * merged by incident number instead of replacing, and an empty one leaves the incidents unchanged.
 * For example, breaches [] and incidents null give a session with no breaches, the same incidents
 * and breachAlertsCount 0.
 */
internal fun AuthSession.withCriticalAlertSync(criticalAlerts: CriticalAlertsDto): AuthSession {
    val syncedBreachAlerts = criticalAlerts.breachAlerts
        ?.map { breach -> breach.toBreachAlertSummary() }
        ?: breachAlerts
    val nextIncidents = criticalAlerts.incidents
        ?.map { incident -> incident.toIncidentSummary() }
        ?.mergeIntoIncidentList(incidents)
        ?: incidents
    // The open-incident count is recomputed from the merged list rather than taken from the
    // server. Only openIncidentsCount and breachAlertsCount on the dashboard change; the other
    // dashboard figures stay as they were.
    val counters = nextIncidents.operationalIncidentCounters()

    return copy(
        dashboard = dashboard.copy(
            openIncidentsCount = counters.open,
            breachAlertsCount = syncedBreachAlerts.size
        ),
        breachAlerts = syncedBreachAlerts,
        incidents = nextIncidents
    )
}

/** Replaces known incidents by number and appends the ones not yet in [existing]. */
fun List<IncidentSummary>.mergeIntoIncidentList(
    existing: List<IncidentSummary>
): List<IncidentSummary> {
    // An empty incoming list returns the existing list itself, so a sync that carries no incidents
    // never drops the known ones.
    if (isEmpty()) return existing

    // If the incoming list repeats an incident number, associateBy keeps the last one for the
    // replacement. A repeated number that is not yet known is still appended once for each
    // occurrence by the filterNot below.
    val incomingByNumber = associateBy { it.incidentNumber }
    // Collecting the numbers into a set keeps the membership test in the filter below
    // constant-time.
    val existingNumbers = existing.mapTo(mutableSetOf()) { it.incidentNumber }
    // Existing order is kept, and new incidents follow in incoming order. Existing [A(old),
    // B(old)] with incoming [B(new), C] gives [A(old), B(new), C].
    return existing.map { incomingByNumber[it.incidentNumber] ?: it } +
        filterNot { it.incidentNumber in existingNumbers }
}

/**
 * Blank report text fields become null, so empty and whitespace-only strings read the same as
 * missing ones. reportContent is always a DarReportContent, even when the DTO has none; a null
 * entryCount becomes 0.
 */
internal fun BootstrapDarSummaryDto.toDarSummary(): DarSummary = DarSummary(
    darNumber = darNumber,
    siteCode = siteCode,
    siteName = siteName,
    employeeId = employeeId,
    guardName = guardName,
    shiftCode = shiftCode,
    status = status,
    reviewStatus = reviewStatus,
    entryCount = entryCount ?: 0,
    reportContent = DarReportContent(
        summary = reportContent?.summary?.takeIf { it.isNotBlank() },
        observations = reportContent?.observations?.takeIf { it.isNotBlank() },
        issues = reportContent?.issues?.takeIf { it.isNotBlank() },
        additionalNotes = reportContent?.additionalNotes?.takeIf { it.isNotBlank() }
    ),
    submittedAt = submittedAt,
    createdAt = createdAt
)

/**
 * isAuthorized == true maps a null flag to false, so a breach is authorized only when the server
 * says so explicitly.
 */
internal fun BootstrapBreachAlertDto.toBreachAlertSummary(): BreachAlertSummary = BreachAlertSummary(
    breachNumber = breachNumber,
    siteCode = siteCode,
    siteName = siteName,
    employeeId = employeeId,
    guardName = guardName,
    breachType = breachType,
    status = status,
    attendanceCode = attendanceCode,
    latitude = latitude,
    longitude = longitude,
    notes = notes,
    incidentNumber = incidentNumber,
    isAuthorized = isAuthorized == true,
    authorizationStartedAt = authorizationStartedAt,
    authorizationExpiresAt = authorizationExpiresAt,
    authorizationNote = authorizationNote,
    severity = severity,
    createdAt = createdAt,
    updatedAt = updatedAt
)

/**
 * A missing acknowledgementStatus reads as "pending". The content is always built, falling back to
 * empty collections when snapshotJson is null.
 */
internal fun DailyAnalysisReportDto.toDailyAnalysisReportSummary(): DailyAnalysisReportSummary = DailyAnalysisReportSummary(
    reportNumber = reportNumber,
    siteCode = siteCode,
    siteName = siteName,
    clientCode = clientCode,
    clientName = clientName,
    supervisorCode = supervisorCode,
    supervisorName = supervisorName,
    reportingDate = reportingDate,
    windowStart = windowStart,
    windowEnd = windowEnd,
    reportStatus = reportStatus,
    content = snapshotJson.toDailyAnalysisReportContent(),
    supervisorFinalNote = supervisorFinalNote,
    publishedBy = publishedBy,
    publishedAt = publishedAt,
    acknowledgementStatus = acknowledgementStatus ?: "pending",
    acknowledgedBy = acknowledgedBy,
    acknowledgedAt = acknowledgedAt,
    createdAt = createdAt,
    updatedAt = updatedAt
)

/**
 * With a null receiver every field falls back to an empty map or list. The DTO's nested incidents
 * object is split into separate resolved and outstanding lists here.
 */
private fun DailyAnalysisReportContentDto?.toDailyAnalysisReportContent(): DailyAnalysisReportContent =
    DailyAnalysisReportContent(
        securityCoverage = this?.securityCoverage ?: emptyMap(),
        guardReportSummary = this?.guardReportSummary ?: emptyList(),
        patrolSummary = this?.patrolSummary ?: emptyMap(),
        resolvedIncidents = this?.incidents?.resolved ?: emptyList(),
        outstandingIncidents = this?.incidents?.outstanding ?: emptyList(),
        alertsExceptions = this?.alertsExceptions ?: emptyList(),
        keyObservations = this?.keyObservations ?: emptyList(),
        outstandingItems = this?.outstandingItems ?: emptyList(),
        sourceGuardLogs = this?.sourceGuardLogs ?: emptyList()
    )

/**
 * This is the inverse of toDailyAnalysisReportContent. It nests the two incident lists back under
 * incidents, so content loaded from a report is sent in the shape it came in. dailyReportRequest
 * uses it for draft saves and publishing.
 */
internal fun DailyAnalysisReportContent.toDailyAnalysisReportContentDto(): DailyAnalysisReportContentDto =
    DailyAnalysisReportContentDto(
        securityCoverage = securityCoverage,
        guardReportSummary = guardReportSummary,
        patrolSummary = patrolSummary,
        incidents = DailyAnalysisReportIncidentsDto(
            resolved = resolvedIncidents,
            outstanding = outstandingIncidents
        ),
        alertsExceptions = alertsExceptions,
        keyObservations = keyObservations,
        outstandingItems = outstandingItems,
        sourceGuardLogs = sourceGuardLogs
    )

fun BootstrapIncidentSummaryDto.toIncidentSummary(): IncidentSummary {
    // An explicit operatorStatus from the server wins. Otherwise it is derived from status, and
    // when both are null it stays null.
    val operatorStatus = operatorStatus ?: status?.toOperatorIncidentStatus()
    // Blank title, description and notes become null. Null media and action lists become empty
    // lists, while null acknowledgement or resolution actions stay null.
    return IncidentSummary(
        incidentNumber = incidentNumber,
        siteCode = siteCode,
        siteName = siteName,
        employeeId = employeeId,
        guardName = guardName,
        shiftCode = shiftCode,
        incidentType = incidentType,
        category = category,
        status = status,
        operatorStatus = operatorStatus,
        severity = severity,
        priority = priority,
        title = title?.takeIf { it.isNotBlank() },
        description = description?.takeIf { it.isNotBlank() },
        notes = notes?.takeIf { it.isNotBlank() },
        media = media.orEmpty().map { mediaItem -> mediaItem.toIncidentMediaSummary() },
        actions = actions.orEmpty().map { action -> action.toIncidentActionSummary() },
        acknowledgement = acknowledgement?.toIncidentActionSummary(),
        acknowledgedBy = acknowledgedBy,
        acknowledgedAt = acknowledgedAt,
        resolution = resolution?.toIncidentActionSummary(),
        resolutionNote = resolutionNote,
        resolvedBy = resolvedBy,
        reportedAt = reportedAt,
        resolvedAt = resolvedAt,
        createdAt = createdAt,
        patrolRunNumber = patrolRunNumber,
        patrolRouteCheckpointCode = patrolRouteCheckpointCode,
        checkpointCode = checkpointCode
    )
}

private fun BootstrapIncidentMediaDto.toIncidentMediaSummary(): IncidentMediaSummary =
    IncidentMediaSummary(
        mediaNumber = mediaNumber,
        mediaType = mediaType,
        fileUrl = fileUrl,
        fileName = fileName,
        capturedAt = capturedAt,
        notes = notes
    )

private fun BootstrapIncidentActionDto.toIncidentActionSummary(): IncidentActionSummary =
    IncidentActionSummary(
        actionNumber = actionNumber,
        actionType = actionType,
        actionStatus = actionStatus,
        assignedSupervisorCode = assignedSupervisorCode,
        assignedSupervisorName = assignedSupervisorName,
        completedAt = completedAt,
        actionNotes = actionNotes,
        createdAt = createdAt
    )

/**
 * The match ignores case, so "CLOSED" becomes "Resolved". Any value not listed, such as
 * "in_progress", falls through to "Open".
 */
private fun String.toOperatorIncidentStatus(): String {
    return when (lowercase(Locale.US)) {
        "acknowledged" -> "Acknowledged"
        "resolved", "closed" -> "Resolved"
        else -> "Open"
    }
}

/**
 * Builds a session without calling bootstrap. It uses a fixed placeholder supervisor code, empty
 * lists, default dashboard, coverage, branding and policy, and every module disabled.
 * passwordResetRequired is true while isAuthenticated is also true.
 */
internal fun LoginUserDto.toPasswordResetRequiredSession(): AuthSession =
    AuthSession(
        supervisorCode = SupervisorCode("PASSWORD_RESET_REQUIRED"),
        userCode = userCode,
        fullName = fullName,
        status = status,
        dashboard = SupervisorDashboardSummary(),
        assignedSites = emptyList(),
        activeGuards = emptyList(),
        breachAlerts = emptyList(),
        incidents = emptyList(),
        darReports = emptyList(),
        coverage = SupervisorCoverageSummary(),
        passwordResetRequired = true,
        branding = TenantBranding(),
        modules = EnabledSupervisorModules(
            attendance = false,
            patrol = false,
            incidents = false,
            dar = false,
            breaches = false
        ),
        policy = SupervisorAppPolicy(),
        isAuthenticated = true
    )

fun BootstrapDto.toAuthSession(): AuthSession {
    // Null or blank site names become "Unnamed site", and a null activeGuardsCount becomes 0.
    // Guards get the same treatment below, with "Unnamed guard".
    val mappedSites = assignedSites
        .orEmpty()
        .map { site ->
            AssignedSiteSummary(
                siteCode = site.siteCode,
                siteName = site.siteName.orEmpty().ifBlank { "Unnamed site" },
                status = site.status,
                coverageStatus = site.coverageStatus,
                activeGuardsCount = site.activeGuardsCount ?: 0
            )
        }

    val mappedGuards = activeGuards
        .orEmpty()
        .map { guard ->
            ActiveGuardSummary(
                employeeId = guard.employeeId,
                fullName = guard.fullName.orEmpty().ifBlank { "Unnamed guard" },
                assignedSiteCode = guard.assignedSiteCode,
                attendanceStatus = guard.attendanceStatus,
                dutyStatus = guard.dutyStatus
            )
        }

    val mappedBreachAlerts = breachAlerts
        .orEmpty()
        .map { breach ->
            breach.toBreachAlertSummary()
        }

    val mappedIncidents = incidents
        .orEmpty()
        .map { incident ->
            incident.toIncidentSummary()
        }
    val incidentCounters = mappedIncidents.operationalIncidentCounters()

    val mappedDarSummaries = darReports
        .orEmpty()
        .map { dar ->
            dar.toDarSummary()
        }

    // Dashboard figures from the server are preferred, and the sizes of the mapped lists are the
    // fallback. Open incidents work the other way round: the locally counted figure wins whenever
    // the server sent an incident list.
    return AuthSession(
        supervisorCode = SupervisorCode(supervisor.supervisorCode),
        userCode = supervisor.userCode,
        fullName = supervisor.fullName,
        status = supervisor.status,
        dashboard = SupervisorDashboardSummary(
            assignedSitesCount = dashboard?.assignedSitesCount ?: mappedSites.size,
            activeGuardsCount = dashboard?.activeGuardsCount ?: mappedGuards.size,
            openIncidentsCount = when {
                // A present incident list, even an empty one, takes precedence over the
                // dashboard's openIncidentsCount. The dashboard figure, or 0, is used only when
                // incidents is null.
                incidents != null -> incidentCounters.open
                else -> dashboard?.openIncidentsCount ?: 0
            },
            breachAlertsCount = dashboard?.breachAlertsCount ?: mappedBreachAlerts.size
        ),
        assignedSites = mappedSites,
        activeGuards = mappedGuards,
        breachAlerts = mappedBreachAlerts,
        incidents = mappedIncidents,
        darReports = mappedDarSummaries,
        coverage = SupervisorCoverageSummary(
            currentShiftCode = coverage?.currentShiftCode,
            currentShiftLabel = coverage?.currentShiftLabel,
            coveredSitesCount = coverage?.coveredSitesCount ?: mappedSites.size,
            uncoveredSitesCount = coverage?.uncoveredSitesCount ?: 0,
            activeAssignmentsCount = coverage?.activeAssignmentsCount ?: 0
        ),
        branding = branding.toTenantBranding(),
        modules = EnabledSupervisorModules(
            attendance = modules?.attendance ?: true,
            patrol = modules?.patrol ?: true,
            incidents = modules?.incidents ?: true,
            dar = modules?.dar ?: true,
            breaches = modules?.breaches ?: true
        ),
        policy = SupervisorAppPolicy(
            supervisorAppEnabled = policy?.supervisorAppEnabled ?: true,
            forceUpdateRequired = policy?.forceUpdateRequired ?: false
        ),
        passwordResetRequired = false,
        isAuthenticated = true
    )
}

/**
 * A null branding object yields TenantBranding with its own defaults. Otherwise each field is
 * copied as received, with no blank handling.
 */
private fun BootstrapBrandingDto?.toTenantBranding(): TenantBranding =
    if (this == null) {
        TenantBranding()
    } else {
        TenantBranding(
            companyName = companyName,
            tradingName = tradingName,
            logoUrl = logoUrl,
            faviconUrl = faviconUrl,
            primaryColor = primaryColor,
            secondaryColor = secondaryColor,
            supportEmail = supportEmail,
            supportPhone = supportPhone,
            websiteUrl = websiteUrl
        )
    }

/**
 * Blank guard and site names get the same placeholders as bootstrap. A missing shiftStatus reads
 * as "published" and a missing assignmentStatus as "assigned".
 */
internal fun SupervisorShiftDto.toSupervisorShiftSummary(): SupervisorShiftSummary {
    return SupervisorShiftSummary(
        shiftCode = shiftCode,
        shiftAssignmentCode = shiftAssignmentCode,
        attendanceCode = attendanceCode,
        employeeId = employeeId,
        guardName = guardName.orEmpty().ifBlank { "Unnamed guard" },
        siteCode = siteCode,
        siteName = siteName.orEmpty().ifBlank { "Unnamed site" },
        startTime = startTime,
        endTime = endTime,
        shiftStatus = shiftStatus ?: "published",
        assignmentStatus = assignmentStatus ?: "assigned"
    )
}

/**
 * Blank guard and site names become null here rather than placeholders. supervisorCode is always
 * null because the payload does not carry it. Missing runStatus, completion and freshness fall
 * back to "scheduled", 0 and "unavailable".
 */
fun SupervisorLivePatrolDto.toSupervisorPatrolLiveSummary(): SupervisorPatrolLiveSummary {
    return SupervisorPatrolLiveSummary(
        runNumber = runNumber,
        runStatus = runStatus ?: "scheduled",
        routeCode = route?.routeCode,
        routeName = route?.routeName,
        employeeId = guard?.employeeId,
        guardName = guard?.guardName.orEmpty().ifBlank { null },
        supervisorCode = null,
        siteCode = site?.siteCode,
        siteName = site?.siteName.orEmpty().ifBlank { null },
        siteTimezone = site?.timezone,
        scheduledStartTime = scheduledStartTime,
        scheduledEndTime = scheduledEndTime,
        startTime = startTime,
        endTime = endTime,
        completionPercentage = completionPercentage ?: 0,
        latestLocation = latestLocation.toSupervisorPatrolLiveLocation(),
        locationFreshness = locationFreshness ?: "unavailable",
        isLive = isLive == true,
        checkpoints = checkpoints.orEmpty()
            .map(SupervisorLiveCheckpointDto::toSupervisorPatrolLiveCheckpoint)
            .sortedBy { checkpoint -> checkpoint.sequenceNumber },
        linkedIncidents = linkedIncidents.orEmpty()
            .map(SupervisorPatrolLinkedIncidentDto::toSupervisorPatrolLinkedIncident)
    )
}

/**
 * Returns null when the DTO is absent or either coordinate is missing. The return inside the
 * argument list aborts the whole construction, so a location never carries only one coordinate.
 */
private fun SupervisorLiveLocationDto?.toSupervisorPatrolLiveLocation(): SupervisorPatrolLiveLocation? {
    val source = this ?: return null
    return SupervisorPatrolLiveLocation(
        latitude = source.latitude ?: return null,
        longitude = source.longitude ?: return null,
        accuracyMeters = source.accuracyMeters,
        capturedAt = source.capturedAt
    )
}

private fun SupervisorLiveCheckpointDto.toSupervisorPatrolLiveCheckpoint(): SupervisorPatrolLiveCheckpoint {
    // An explicit verificationStatus wins. Otherwise a true verified flag or any verifiedAt gives
    // "verified", and anything else gives "pending". With verificationStatus null, verified null
    // and verifiedAt set, the status becomes "verified".
    val status = verificationStatus
        ?: if (verified == true || verifiedAt != null) "verified" else "pending"
    // verified is true for a raw true flag, for status "verified" and for "exception_approved". A
    // checkpoint whose exception was approved therefore counts as verified even when the server's
    // flag is false. Null sequenceNumber becomes 0 and null mandatory becomes false.
    return SupervisorPatrolLiveCheckpoint(
        routeCheckpointCode = routeCheckpointCode,
        checkpointCode = checkpointCode,
        checkpointName = checkpointName.orEmpty().ifBlank { null },
        sequenceNumber = sequenceNumber ?: 0,
        mandatory = mandatory == true,
        latitude = latitude,
        longitude = longitude,
        verified = verified == true || status == "verified" || status == "exception_approved",
        verificationStatus = status,
        verifiedAt = verifiedAt,
        exception = exception?.toSupervisorPatrolException()
    )
}

/**
 * Copies every exception field as received, without defaults or blank handling.
 */
private fun SupervisorPatrolExceptionDto.toSupervisorPatrolException(): SupervisorPatrolException {
    return SupervisorPatrolException(
        exceptionNumber = exceptionNumber,
        status = status,
        reason = reason,
        reasonNote = reasonNote,
        submittedAt = submittedAt,
        latitude = latitude,
        longitude = longitude,
        accuracyMeters = accuracyMeters,
        reviewedBy = reviewedBy,
        reviewedAt = reviewedAt,
        supervisorNote = supervisorNote
    )
}

/**
 * Copies the linked incident as received. Unlike toIncidentSummary, it does not derive
 * operatorStatus from status.
 */
private fun SupervisorPatrolLinkedIncidentDto.toSupervisorPatrolLinkedIncident(): SupervisorPatrolLinkedIncident {
    return SupervisorPatrolLinkedIncident(
        incidentNumber = incidentNumber,
        incidentType = incidentType,
        severity = severity,
        status = status,
        operatorStatus = operatorStatus,
        title = title,
        reportedAt = reportedAt,
        checkpointCode = checkpointCode,
        routeCheckpointCode = routeCheckpointCode
    )
}

/**
 * AuthRepository over the supervisor backend. Tokens from login and refresh go to storage; every
 * other call sends the stored access token. Failures reach callers as AuthUserVisibleException
 * with one of the AuthUserMessages texts (or the server's own message for a workflow).
 */
class BackendAuthRepository(
    private val authApi: SupervisorBackendApi,
    private val storage: SecureTokenStorage,
    private val pushTokenRegistrar: SupervisorPushTokenRegistrar?,
) : AuthRepository {

    /**
     * The order matters. Credentials are exchanged first, then the session is built, and only then
     * are tokens saved and the push token registered. If bootstrap fails, nothing is written to
     * storage.
     */
    override suspend fun login(username: String, password: String): AuthSession {
        // Failures of the credential call and of session building go through separate converters,
        // so they can surface differently.
        val signedIn = try {
            authApi.login(LoginRequestDto(username, password)).data
        } catch (failure: Exception) {
            throw failure.toSafeLoginFailure()
        }
        // The login response's refresh token is stored as given, with no fallback, unlike in
        // restore.
        val tokens = AuthTokens(signedIn.accessToken, signedIn.refreshToken)
        val session = try {
            sessionFor(signedIn.user, tokens)
        } catch (failure: Exception) {
            throw failure.toSafeBootstrapFailure()
        }
        // Tokens are saved only after a session exists, so a bootstrap failure leaves any earlier
        // stored tokens untouched.
        storage.save(tokens)
        // Push registration is skipped when no registrar was supplied. It receives the bearer
        // header, not the raw token.
        pushTokenRegistrar?.registerCurrentToken(tokens.bearerHeader())
        return session
    }

    /**
     * Every result other than Restored, including network failures that keep the tokens, collapses
     * to null here. Callers that need to tell them apart use restoreSessionResult.
     */
    override suspend fun restoreSession(): AuthSession? =
        (restoreSessionResult() as? SessionRestoreResult.Restored)?.session

    /**
     * Swaps the stored refresh token for new tokens, then loads bootstrap. A missing refresh token
     * or a 401 clears storage and reports SessionExpired; 403 and 426 report the module and update
     * gates; anything else (I/O, server errors) reports NetworkUnavailable and keeps the tokens.
     */
    suspend fun restoreSessionResult(): SessionRestoreResult {
        // With nothing stored, no network call is made.
        val stored = storage.read() ?: return SessionRestoreResult.NoStoredTokens
        return try {
            // A missing refresh token throws the private marker, so it takes the same catch branch
            // as a 401 and clears storage.
            val refreshToken = stored.refreshToken ?: throw StoredRefreshTokenUnavailable()
            val refreshed = authApi.refresh(RefreshRequestDto(refreshToken)).data
            // If the refresh response omits a refresh token, the old one is kept, so the next
            // restore can still refresh.
            val tokens = AuthTokens(refreshed.accessToken, refreshed.refreshToken ?: refreshToken)
            // The new tokens are saved before bootstrap runs. If bootstrap then fails with a
            // non-401 error, the refreshed tokens stay stored; a 401 from bootstrap clears them.
            storage.save(tokens)
            SessionRestoreResult.Restored(sessionFor(refreshed.user, tokens))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            when {
                failure is StoredRefreshTokenUnavailable || failure.isUnrecoverableAuthFailure() -> {
                    storage.clear()
                    SessionRestoreResult.SessionExpired
                }
                // The 403 and 426 outcomes leave storage intact, so the same tokens can be used
                // once the module is enabled again or the app is updated.
                failure is HttpException && failure.code() == 403 -> SessionRestoreResult.ModuleDisabled
                failure is HttpException && failure.code() == 426 -> SessionRestoreResult.ForceUpdateRequired
                else -> SessionRestoreResult.NetworkUnavailable
            }
        }
    }

    /**
     * The current session is merged with the server's critical alerts by withCriticalAlertSync
     * rather than rebuilt, so only breaches, incidents and the two dashboard counts change.
     */
    override suspend fun syncCriticalAlerts(session: AuthSession): AuthSession = supervisorAction { bearer ->
        session.withCriticalAlertSync(authApi.criticalAlerts(bearer).data.criticalAlerts)
    }

    /**
     * The server answers with the user alone, so the full session is loaded again from bootstrap.
     */
    override suspend fun changePassword(currentPassword: String, newPassword: String): AuthSession = supervisorAction { bearer ->
        authApi.changePassword(bearer, ChangePasswordRequestDto(currentPassword, newPassword))
        // The change-password response is ignored. The bearer read before the call is reused for
        // bootstrap, and the rebuilt session has passwordResetRequired set to false.
        authApi.bootstrap(bearer).data.bootstrap.toAuthSession()
    }

    /**
     * A null date is passed through to the API as is, and a missing shifts list yields an empty
     * result.
     */
    override suspend fun listShifts(date: String?): List<SupervisorShiftSummary> = supervisorAction { bearer ->
        authApi.listShifts(bearer, date).data.shifts.orEmpty().map { shift -> shift.toSupervisorShiftSummary() }
    }

    /**
     * The draft fields are passed positionally, so their order must match AssignShiftRequestDto's
     * constructor.
     */
    override suspend fun assignShift(draft: AssignShiftDraft): SupervisorShiftSummary = supervisorAction { bearer ->
        authApi.assignShift(
            bearer,
            AssignShiftRequestDto(draft.siteCode, draft.employeeId, draft.shiftDate, draft.startTime, draft.endTime, draft.notes),
        ).data.shift.toSupervisorShiftSummary()
    }

    /**
     * A missing patrolRuns list yields an empty list instead of a failure.
     */
    override suspend fun listActivePatrols(): List<SupervisorPatrolLiveSummary> = supervisorAction { bearer ->
        authApi.listActivePatrols(bearer).data.patrolRuns.orEmpty().map { run -> run.toSupervisorPatrolLiveSummary() }
    }

    override suspend fun getLivePatrol(runNumber: String): SupervisorPatrolLiveSummary = supervisorAction { bearer ->
        authApi.getLivePatrol(bearer, runNumber).data.livePatrol.toSupervisorPatrolLiveSummary()
    }

    /**
     * Approving and rejecting both return the whole refreshed live patrol, so the caller can
     * replace its view of the run instead of patching one checkpoint.
     */
    override suspend fun approvePatrolCheckpointException(runNumber: String, exceptionNumber: String, supervisorNote: String): SupervisorPatrolLiveSummary = supervisorAction { bearer ->
        authApi.approvePatrolCheckpointException(bearer, runNumber, exceptionNumber, SupervisorPatrolExceptionReviewRequestDto(supervisorNote))
            .data.livePatrol.toSupervisorPatrolLiveSummary()
    }

    override suspend fun rejectPatrolCheckpointException(runNumber: String, exceptionNumber: String, supervisorNote: String): SupervisorPatrolLiveSummary = supervisorAction { bearer ->
        authApi.rejectPatrolCheckpointException(bearer, runNumber, exceptionNumber, SupervisorPatrolExceptionReviewRequestDto(supervisorNote))
            .data.livePatrol.toSupervisorPatrolLiveSummary()
    }

    /**
     * Preparing returns the server's report; only draft saves and publishing send content back.
     */
    override suspend fun prepareDailyAnalysisReport(siteCode: String, reportingDate: String): DailyAnalysisReportSummary = supervisorAction { bearer ->
        authApi.prepareDailyAnalysisReport(bearer, siteCode, reportingDate).data.report.toDailyAnalysisReportSummary()
    }

    /**
     * Draft saves and publishing build the same request. Only the nested content of the summary is
     * sent, so edits to the summary's other fields are not transmitted.
     */
    override suspend fun saveDailyAnalysisReportDraft(siteCode: String, reportingDate: String, supervisorFinalNote: String, content: DailyAnalysisReportSummary): DailyAnalysisReportSummary = supervisorAction { bearer ->
        authApi.saveDailyAnalysisReportDraft(bearer, dailyReportRequest(siteCode, reportingDate, supervisorFinalNote, content))
            .data.report.toDailyAnalysisReportSummary()
    }

    override suspend fun publishDailyAnalysisReport(siteCode: String, reportingDate: String, supervisorFinalNote: String, content: DailyAnalysisReportSummary): DailyAnalysisReportSummary = supervisorAction { bearer ->
        authApi.publishDailyAnalysisReport(bearer, dailyReportRequest(siteCode, reportingDate, supervisorFinalNote, content))
            .data.report.toDailyAnalysisReportSummary()
    }

    /**
     * The DAR is mapped like bootstrap summaries, with blank report texts becoming null.
     */
    override suspend fun getDarReport(darNumber: String): DarSummary = supervisorAction { bearer ->
        authApi.getDarReport(bearer, darNumber).data.dar.toDarSummary()
    }

    /**
     * A DAR review records the supervisor's verdict: "approved", or "rejected" with the reason.
     */
    override suspend fun approveDar(darNumber: String, supervisorCode: String) = supervisorAction { bearer ->
        authApi.createDarReview(bearer, darNumber, DarReviewRequestDto(supervisorCode, "approved", nowIsoTimestamp(), ""))
        // Unit makes the lambda, and so the override, return Unit whatever createDarReview
        // returns. Approval sends an empty reason and a device-clock UTC timestamp.
        Unit
    }

    /**
     * This uses the same review request as approval, with verdict "rejected" and the given reason
     * as the last field.
     */
    override suspend fun rejectDar(darNumber: String, supervisorCode: String, reason: String) = supervisorAction { bearer ->
        authApi.createDarReview(bearer, darNumber, DarReviewRequestDto(supervisorCode, "rejected", nowIsoTimestamp(), reason))
        Unit
    }

    /**
     * The single incident is mapped with toIncidentSummary, so operatorStatus is derived when the
     * server omits it.
     */
    override suspend fun getIncident(incidentNumber: String): IncidentSummary = supervisorAction { bearer ->
        authApi.getIncident(bearer, incidentNumber).data.incident.toIncidentSummary()
    }

    /**
     * The supervisor-app route knows the supervisor from the token, so supervisorCode is not sent.
     */
    override suspend fun acknowledgeIncident(incidentNumber: String, supervisorCode: String): IncidentSummary = supervisorAction { bearer ->
        authApi.acknowledgeIncident(bearer, incidentNumber, SupervisorIncidentActionRequestDto()).data.incident.toIncidentSummary()
    }

    /**
     * supervisorCode is not sent here either; only the note goes in the request.
     */
    override suspend fun resolveIncident(incidentNumber: String, supervisorCode: String, note: String): IncidentSummary = supervisorAction { bearer ->
        authApi.resolveIncident(bearer, incidentNumber, SupervisorIncidentActionRequestDto(note)).data.incident.toIncidentSummary()
    }

    /**
     * The request carries no fields beyond its defaults, and the response is discarded.
     */
    override suspend fun acknowledgeBreach(breachNumber: String) = supervisorAction { bearer ->
        authApi.acknowledgeAlert(bearer, breachNumber, BreachActionRequestDto())
        Unit
    }

    /**
     * This is the same pattern as acknowledgement, sent to the resolve route.
     */
    override suspend fun resolveBreach(breachNumber: String) = supervisorAction { bearer ->
        authApi.resolveAlert(bearer, breachNumber, BreachActionRequestDto())
        Unit
    }

    /**
     * There is no supervisor-app dismiss route; the breach PATCH takes the "dismiss" action.
     */
    override suspend fun dismissBreach(breachNumber: String) = supervisorAction { bearer ->
        authApi.updateBreach(bearer, breachNumber, BreachActionRequestDto(action = "dismiss"))
        // As with the other breach actions, the response is dropped and the call returns Unit.
        Unit
    }

    /**
     * Escalating a geofence breach authorizes the guard's exit for durationMinutes; the alert stays
     * hidden until its authorization expires.
     */
    override suspend fun authorizeTemporaryExit(breachNumber: String, durationMinutes: Int, note: String?): BreachAlertSummary = supervisorAction { bearer ->
        authApi.escalateAlert(bearer, breachNumber, BreachActionRequestDto(note = note, durationMinutes = durationMinutes))
            .data.alert.toBreachAlertSummary()
    }

    /**
     * The device is unregistered while the token is still valid; that step may fail without
     * stopping sign-out, and the tokens are always cleared.
     */
    override suspend fun logout() {
        // With no stored tokens there is nothing to unregister, but storage is still cleared
        // below.
        storage.read()?.let { tokens ->
            try {
                // This runs before storage.clear, because afterwards there would be no bearer
                // token to authorize the request.
                authApi.unregisterDevice(tokens.bearerHeader())
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown instead of being logged as an unregistration failure.
                throw cancelled
            } catch (failure: Exception) {
                // Only the exception's class name is logged, so the message, which could hold
                // server or token details, is left out.
                SafeLog.warn("SupervisorAuth", "Device unregistration failed", mapOf("error" to failure.javaClass.simpleName))
            }
        }
        storage.clear()
    }

    /**
     * A user who must change their password gets the reset session without bootstrap.
     */
    private suspend fun sessionFor(user: LoginUserDto, tokens: AuthTokens): AuthSession =
        if (user.passwordResetRequired == true) {
            // No network call is made for a reset-required user, so the reset session carries none
            // of the bootstrap data.
            user.toPasswordResetRequiredSession()
        } else {
            // The freshly issued access token is used directly, because in login the tokens are
            // not yet in storage when this runs.
            authApi.bootstrap(tokens.bearerHeader()).data.bootstrap.toAuthSession()
        }

    /**
     * Storage is read on every call, so tokens saved by a later restore are picked up. Missing
     * tokens throw the same marker used in restore, and it is converted like any other failure.
     * There is no refresh or retry here, so a 401 goes straight to the converter.
     */
    private suspend fun <T> supervisorAction(call: suspend (bearer: String) -> T): T =
        try {
            call((storage.read() ?: throw StoredRefreshTokenUnavailable()).bearerHeader())
        } catch (failure: Exception) {
            throw failure.toSafeSupervisorActionFailure()
        }

    /**
     * The draft and publish methods both build their request here, so the content conversion is
     * kept in one place.
     */
    private fun dailyReportRequest(siteCode: String, reportingDate: String, supervisorFinalNote: String, content: DailyAnalysisReportSummary) =
        DailyAnalysisReportRequestDto(siteCode, reportingDate, supervisorFinalNote, content.content.toDailyAnalysisReportContentDto())
}
