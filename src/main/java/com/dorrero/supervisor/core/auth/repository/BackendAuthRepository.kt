package com.dorrero.supervisor.core.auth.repository

import com.dorrero.supervisor.core.auth.dto.BootstrapBrandingDto
import com.dorrero.supervisor.core.auth.dto.BootstrapBreachAlertDto
import com.dorrero.supervisor.core.auth.dto.BootstrapDarSummaryDto
import com.dorrero.supervisor.core.auth.dto.BootstrapDto
import com.dorrero.supervisor.core.auth.dto.BootstrapIncidentActionDto
import com.dorrero.supervisor.core.auth.dto.BootstrapIncidentMediaDto
import com.dorrero.supervisor.core.auth.dto.BootstrapIncidentSummaryDto
import com.dorrero.supervisor.core.auth.dto.CriticalAlertsDto
import com.dorrero.supervisor.core.auth.dto.DailyAnalysisReportContentDto
import com.dorrero.supervisor.core.auth.dto.DailyAnalysisReportDto
import com.dorrero.supervisor.core.auth.dto.DailyAnalysisReportIncidentsDto
import com.dorrero.supervisor.core.auth.dto.LoginUserDto
import com.dorrero.supervisor.core.auth.dto.SupervisorLiveCheckpointDto
import com.dorrero.supervisor.core.auth.dto.SupervisorLiveLocationDto
import com.dorrero.supervisor.core.auth.dto.SupervisorLivePatrolDto
import com.dorrero.supervisor.core.auth.dto.SupervisorPatrolExceptionDto
import com.dorrero.supervisor.core.auth.dto.SupervisorPatrolLinkedIncidentDto
import com.dorrero.supervisor.core.auth.dto.SupervisorShiftDto
import com.dorrero.supervisor.core.auth.model.ActiveGuardSummary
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
import com.dorrero.supervisor.core.branding.TenantBranding
import com.dorrero.supervisor.core.incidents.operationalIncidentCounters
import com.dorrero.supervisor.core.model.SupervisorCode
import retrofit2.HttpException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Produces the Authorization header value in the form "Bearer <token>".
 */
internal fun AuthTokens.bearerHeader(): String = "Bearer $accessToken"

/**
 * Only HTTP 401 counts as unrecoverable. Other HTTP codes and non-HTTP errors such as I/O failures
 * return false.
 */
internal fun Throwable.isUnrecoverableAuthFailure(): Boolean =
    this is HttpException && code() == 401

/**
 * A new formatter is built on each call because SimpleDateFormat is not thread-safe. The trailing
 * 'Z' is a literal, so the zone must stay UTC for the suffix to be true. Output has millisecond
 * precision.
 */
internal fun nowIsoTimestamp(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(Date())

/**
 * Applies a critical-alert poll to the session. A null list keeps the previous data. An empty
 * breach list clears the breaches, but an empty incident list leaves the incidents as they were
 * (see mergeIntoIncidentList).
 */
internal fun AuthSession.withCriticalAlertSync(criticalAlerts: CriticalAlertsDto): AuthSession {
    val syncedBreachAlerts = criticalAlerts.breachAlerts
        ?.map { breach -> breach.toBreachAlertSummary() }
        ?: breachAlerts
    val nextIncidents = criticalAlerts.incidents
        ?.map { incident -> incident.toIncidentSummary() }
        ?.mergeIntoIncidentList(incidents)
        ?: incidents
    // Counters are recomputed from the merged list rather than from the poll alone, so incidents
    // missing from this poll still count.
    val counters = operationalIncidentCounters(nextIncidents)

    return copy(
        dashboard = dashboard.copy(
            openIncidents = counters.open,
            breachAlerts = syncedBreachAlerts.size
        ),
        breachAlerts = syncedBreachAlerts,
        incidents = nextIncidents
    )
}

/** Replaces known incidents by number and appends the ones not yet in [existing]. */
fun List<IncidentSummary>.mergeIntoIncidentList(
    existing: List<IncidentSummary>
): List<IncidentSummary> {
    // Empty input returns the existing list untouched, so an empty sync never clears known
    // incidents.
    if (isEmpty()) return existing

    // If the incoming list repeats an incident number, associateBy keeps the last one for the
    // replacement.
    val incomingByNumber = associateBy { it.incidentNumber }
    val existingNumbers = existing.mapTo(mutableSetOf()) { it.incidentNumber }
    // Existing order is kept and unknown incidents are appended in incoming order. For example,
    // existing [A, B] merged with incoming [B', C] gives [A, B', C].
    return existing.map { incomingByNumber[it.incidentNumber] ?: it } +
        filterNot { it.incidentNumber in existingNumbers }
}

/**
 * Blank report text fields become null, so "has content" checks need only test for null. A missing
 * entry count becomes 0.
 */
internal fun BootstrapDarSummaryDto.toDarSummary(): DarSummary = DarSummary(
    darNumber = darNumber,
    siteCode = siteCode,
    siteName = siteName,
    guardEmployeeId = employeeId,
    guardName = guardName,
    shiftCode = shiftCode,
    status = status,
    reviewStatus = reviewStatus,
    totalEntries = entryCount ?: 0,
    reportContent = DarReportContent(
        summary = reportContent?.summary?.takeIf { it.isNotBlank() },
        observations = reportContent?.observations?.takeIf { it.isNotBlank() },
        issues = reportContent?.issues?.takeIf { it.isNotBlank() },
        additionalNotes = reportContent?.additionalNotes?.takeIf { it.isNotBlank() }
    ),
    submittedAt = submittedAt,
    createdAt = createdAt
)

internal fun BootstrapBreachAlertDto.toBreachAlertSummary(): BreachAlertSummary = BreachAlertSummary(
    breachNumber = breachNumber,
    siteCode = siteCode,
    siteName = siteName,
    guardEmployeeId = employeeId,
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
    finalNote = supervisorFinalNote,
    publishedBy = publishedBy,
    publishedAt = publishedAt,
    acknowledgementStatus = acknowledgementStatus ?: "pending",
    acknowledgedBy = acknowledgedBy,
    acknowledgedAt = acknowledgedAt,
    createdAt = createdAt,
    updatedAt = updatedAt
)

/**
 * Nullable receiver: a missing snapshot yields content with every collection empty instead of
 * null.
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
 * Reverse of toDailyAnalysisReportContent, regrouping resolved and outstanding incidents under one
 * incidents object. Mapping the result back gives the same content.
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
    // An operator status sent by the server wins. Otherwise it is derived from the raw status.
    // When both are null the result stays null rather than "Open".
    val operatorStatus = operatorStatus ?: status?.toOperatorIncidentStatus()
    return IncidentSummary(
        incidentNumber = incidentNumber,
        siteCode = siteCode,
        siteName = siteName,
        guardEmployeeId = employeeId,
        guardName = guardName,
        shiftCode = shiftCode,
        incidentType = incidentType,
        category = category,
        status = operatorStatus,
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
        notes = actionNotes,
        createdAt = createdAt
    )

/**
 * The fixed Locale.US keeps case folding independent of the device language. Any value other than
 * the listed ones, including an empty string, maps to "Open". For example, "CLOSED" gives
 * "Resolved".
 */
private fun String.toOperatorIncidentStatus(): String {
    return when (lowercase(Locale.US)) {
        "acknowledged" -> "Acknowledged"
        "resolved", "closed" -> "Resolved"
        else -> "Open"
    }
}

/**
 * Minimal session for a user who must change their password. It carries a placeholder supervisor
 * code, no data and every module disabled. isAuthenticated is true while passwordResetRequired
 * gates the rest of the app.
 */
internal fun LoginUserDto.toPasswordResetRequiredSession(): AuthSession =
    AuthSession(
        supervisorCode = SupervisorCode("PASSWORD_RESET_REQUIRED"),
        userCode = userCode,
        fullName = fullName,
        status = status,
        dashboard = SupervisorDashboardSummary(),
        sites = emptyList(),
        activeGuards = emptyList(),
        breachAlerts = emptyList(),
        incidents = emptyList(),
        darSummaries = emptyList(),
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
                siteCode = guard.assignedSiteCode,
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
    val incidentCounters = operationalIncidentCounters(mappedIncidents)

    val mappedDarSummaries = darReports
        .orEmpty()
        .map { dar ->
            dar.toDarSummary()
        }

    return AuthSession(
        supervisorCode = SupervisorCode(supervisor.supervisorCode),
        userCode = supervisor.userCode,
        fullName = supervisor.fullName,
        status = supervisor.status,
        dashboard = SupervisorDashboardSummary(
            assignedSites = dashboard?.assignedSitesCount ?: mappedSites.size,
            activeGuards = dashboard?.activeGuardsCount ?: mappedGuards.size,
            openIncidents = when {
                // Any incidents list from the server, even an empty one, wins over the dashboard's
                // own count, so the open figure always agrees with the incidents held in the
                // session. The dashboard count is used only when the list is absent.
                incidents != null -> incidentCounters.open
                else -> dashboard?.openIncidentsCount ?: 0
            },
            breachAlerts = dashboard?.breachAlertsCount ?: mappedBreachAlerts.size
        ),
        sites = mappedSites,
        activeGuards = mappedGuards,
        breachAlerts = mappedBreachAlerts,
        incidents = mappedIncidents,
        darSummaries = mappedDarSummaries,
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
 * Null branding maps to the default TenantBranding.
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

internal fun SupervisorShiftDto.toSupervisorShiftSummary(): SupervisorShiftSummary {
    return SupervisorShiftSummary(
        shiftCode = shiftCode,
        shiftAssignmentCode = shiftAssignmentCode,
        attendanceCode = attendanceCode,
        guardEmployeeId = employeeId,
        guardName = guardName.orEmpty().ifBlank { "Unnamed guard" },
        siteCode = siteCode,
        siteName = siteName.orEmpty().ifBlank { "Unnamed site" },
        startTime = startTime,
        endTime = endTime,
        shiftStatus = shiftStatus ?: "published",
        assignmentStatus = assignmentStatus ?: "assigned"
    )
}

fun SupervisorLivePatrolDto.toSupervisorPatrolLiveSummary(): SupervisorPatrolLiveSummary {
    return SupervisorPatrolLiveSummary(
        runNumber = runNumber,
        runStatus = runStatus ?: "scheduled",
        routeCode = route?.routeCode,
        routeName = route?.routeName,
        guardEmployeeId = guard?.employeeId,
        guardName = guard?.guardName.orEmpty().ifBlank { null },
        guardPhone = null,
        siteCode = site?.siteCode,
        siteName = site?.siteName.orEmpty().ifBlank { null },
        timezone = site?.timezone,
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
 * Returns null when the DTO or either coordinate is missing. The `return null` inside the argument
 * list exits the whole function, so a half-known position is never produced.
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
    // An explicit verificationStatus wins. Otherwise a true flag or any verifiedAt timestamp
    // counts as "verified".
    val status = verificationStatus
        ?: if (verified == true || verifiedAt != null) "verified" else "pending"
    return SupervisorPatrolLiveCheckpoint(
        routeCheckpointCode = routeCheckpointCode,
        checkpointCode = checkpointCode,
        checkpointName = checkpointName.orEmpty().ifBlank { null },
        sequenceNumber = sequenceNumber ?: 0,
        mandatory = mandatory == true,
        plannedLatitude = latitude,
        plannedLongitude = longitude,
        verified = verified == true || status == "verified" || status == "exception_approved",
        verificationStatus = status,
        verifiedAt = verifiedAt,
        exception = exception?.toSupervisorPatrolException()
    )
}

private fun SupervisorPatrolExceptionDto.toSupervisorPatrolException(): SupervisorPatrolException {
    return SupervisorPatrolException(
        exceptionNumber = exceptionNumber,
        exceptionStatus = status,
        reason = reason,
        reasonNote = reasonNote,
        submittedAt = submittedAt,
        guardLatitude = latitude,
        guardLongitude = longitude,
        accuracyMeters = accuracyMeters,
        reviewedBy = reviewedBy,
        reviewedAt = reviewedAt,
        supervisorNote = supervisorNote
    )
}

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
