// Stand-in for the real supervisor backend, which can't be had here: the in-memory state that
// StubBackend serves, seeded from stub-backend-seed.json. Property names map to the backend's
// snake_case JSON keys (Gson LOWER_CASE_WITH_UNDERSCORES), so each record serializes in the shape
// of the app's DTOs.
package com.dorrero.supervisor.stubs

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

internal val stubGson: Gson = GsonBuilder()
    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
    .create()

private val timestampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

/** The app parses timestamps only in this exact form (UTC, milliseconds, literal Z). */
fun stubTimestamp(at: Instant = Instant.now()): String = timestampFormat.format(at.truncatedTo(ChronoUnit.MILLIS))

/** Dates (shift dates, reporting dates) follow this machine's calendar, as the app's do. */
fun stubToday(): String = LocalDate.now().toString()

class StubTenant(
    var tenantCode: String = "",
    var supervisorAppEnabled: Boolean = true,
    var forceUpdateRequired: Boolean = false,
    var modules: JsonObject = JsonObject(),
    var branding: JsonObject = JsonObject(),
)

class StubSupervisor(
    var supervisorCode: String = "",
    var userCode: String = "",
    var username: String = "",
    var password: String = "",
    var fullName: String = "",
    var email: String? = null,
    var status: String = "active",
    var tenantCode: String = "",
    var passwordResetRequired: Boolean = false,
    var siteCodes: MutableList<String> = mutableListOf(),
)

class StubSite(
    var siteCode: String = "",
    var siteName: String? = null,
    var status: String? = null,
    var clientCode: String = "",
    var clientName: String = "",
    var timezone: String? = null,
)

class StubGuard(
    var employeeId: String = "",
    var fullName: String? = null,
    var assignedSiteCode: String? = null,
    var attendanceStatus: String? = null,
    var dutyStatus: String? = null,
)

class StubShift(
    var shiftCode: String = "",
    var shiftAssignmentCode: String = "",
    var attendanceCode: String? = null,
    var employeeId: String = "",
    var siteCode: String = "",
    var shiftDate: String = "",
    var startTime: String = "",
    var endTime: String = "",
    var shiftStatus: String? = null,
    var assignmentStatus: String? = null,
    var notes: String? = null,
)

class StubIncidentAction(
    var actionNumber: String = "",
    var actionType: String? = null,
    var actionStatus: String? = null,
    var assignedSupervisorCode: String? = null,
    var assignedSupervisorName: String? = null,
    var completedAt: String? = null,
    var actionNotes: String? = null,
    var createdAt: String? = null,
)

class StubIncident(
    var incidentNumber: String = "",
    var siteCode: String? = null,
    var employeeId: String? = null,
    var shiftCode: String? = null,
    var patrolRunNumber: String? = null,
    var patrolRouteCheckpointCode: String? = null,
    var checkpointCode: String? = null,
    var incidentType: String? = null,
    var category: String? = null,
    var status: String? = null,
    var severity: String? = null,
    var priority: String? = null,
    var title: String? = null,
    var description: String? = null,
    var notes: String? = null,
    var media: MutableList<JsonObject> = mutableListOf(),
    var actions: MutableList<StubIncidentAction> = mutableListOf(),
    var acknowledgement: StubIncidentAction? = null,
    var acknowledgedBy: String? = null,
    var acknowledgedAt: String? = null,
    var resolution: StubIncidentAction? = null,
    var resolutionNote: String? = null,
    var resolvedBy: String? = null,
    var reportedAt: String? = null,
    var resolvedAt: String? = null,
    var createdAt: String? = null,
)

/** One supervisor action on a breach, kept as its history. */
class StubBreachAction(
    var action: String = "",
    var note: String? = null,
    var supervisorCode: String = "",
    var createdAt: String = "",
)

class StubBreach(
    var breachNumber: String = "",
    var siteCode: String? = null,
    var employeeId: String? = null,
    var breachType: String? = null,
    var status: String? = null,
    var attendanceCode: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var notes: String? = null,
    var incidentNumber: String? = null,
    var isAuthorized: Boolean? = null,
    var authorizationStartedAt: String? = null,
    var authorizationExpiresAt: String? = null,
    var authorizationNote: String? = null,
    var severity: String? = null,
    var createdAt: String? = null,
    var updatedAt: String? = null,
    var history: MutableList<StubBreachAction> = mutableListOf(),
)

class StubDarEntry(
    var time: String = "",
    var text: String = "",
)

class StubDarReview(
    var reviewNumber: String = "",
    var supervisorCode: String = "",
    var reviewStatus: String = "",
    var reviewedAt: String = "",
    var reviewNotes: String = "",
)

class StubDar(
    var darNumber: String = "",
    var siteCode: String? = null,
    var employeeId: String? = null,
    var shiftCode: String? = null,
    var status: String? = null,
    var statusNotes: String? = null,
    var reviewStatus: String? = null,
    var reportContent: JsonObject? = null,
    var entries: MutableList<StubDarEntry> = mutableListOf(),
    var reviews: MutableList<StubDarReview> = mutableListOf(),
    var submittedAt: String? = null,
    var createdAt: String? = null,
)

class StubPatrolException(
    var exceptionNumber: String = "",
    var status: String = "pending",
    var reason: String = "",
    var reasonNote: String? = null,
    var submittedAt: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var accuracyMeters: Double? = null,
    var reviewedBy: String? = null,
    var reviewedAt: String? = null,
    var supervisorNote: String? = null,
)

class StubCheckpoint(
    var routeCheckpointCode: String? = null,
    var checkpointCode: String = "",
    var checkpointName: String? = null,
    var sequenceNumber: Int? = null,
    var mandatory: Boolean? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var verified: Boolean? = null,
    var verificationStatus: String? = null,
    var verifiedAt: String? = null,
    var exception: StubPatrolException? = null,
)

class StubLocation(
    var latitude: Double? = null,
    var longitude: Double? = null,
    var accuracyMeters: Double? = null,
    var capturedAt: String? = null,
)

class StubPatrolRun(
    var runNumber: String = "",
    var runStatus: String? = null,
    var routeCode: String? = null,
    var routeName: String? = null,
    var employeeId: String? = null,
    var siteCode: String? = null,
    var scheduledStartTime: String? = null,
    var scheduledEndTime: String? = null,
    var startTime: String? = null,
    var endTime: String? = null,
    var checkpoints: MutableList<StubCheckpoint> = mutableListOf(),
    var locationTrail: MutableList<StubLocation> = mutableListOf(),
)

class StubDailyReport(
    var reportNumber: String = "",
    var siteCode: String = "",
    var reportingDate: String = "",
    var windowStart: String = "",
    var windowEnd: String = "",
    var reportStatus: String = "draft",
    var snapshotJson: JsonObject? = null,
    var supervisorCode: String? = null,
    var supervisorName: String? = null,
    var supervisorFinalNote: String? = null,
    var publishedBy: String? = null,
    var publishedAt: String? = null,
    var acknowledgementStatus: String? = null,
    var acknowledgedBy: String? = null,
    var acknowledgedAt: String? = null,
    var createdAt: String = "",
    var updatedAt: String = "",
)

class StubAppVersion(
    var app: String = "",
    var latestVersionCode: Int = 0,
    var latestVersionName: String? = null,
    var minimumVersionCode: Int = 0,
    var updateUrl: String? = null,
)

class StubDevice(
    var pushToken: String = "",
    var platform: String? = null,
    var provider: String? = null,
    var appVersionCode: Int? = null,
    var appVersionName: String? = null,
    var supervisorCode: String = "",
    var active: Boolean = true,
    var registeredAt: String = "",
)

/** A signed-in session; an expiresAtMillis in the past makes its access token be refused. */
class StubSession(
    var accessToken: String = "",
    var refreshToken: String = "",
    var supervisorCode: String = "",
    var expiresAtMillis: Long = 0L,
)

/** Everything the stand-in backend holds. Tests read (and may adjust) these lists directly. */
class StubBackendState(
    var tenants: MutableList<StubTenant> = mutableListOf(),
    var supervisors: MutableList<StubSupervisor> = mutableListOf(),
    var sites: MutableList<StubSite> = mutableListOf(),
    var guards: MutableList<StubGuard> = mutableListOf(),
    var shifts: MutableList<StubShift> = mutableListOf(),
    var incidents: MutableList<StubIncident> = mutableListOf(),
    var breaches: MutableList<StubBreach> = mutableListOf(),
    var dars: MutableList<StubDar> = mutableListOf(),
    var patrolRuns: MutableList<StubPatrolRun> = mutableListOf(),
    var dailyReports: MutableList<StubDailyReport> = mutableListOf(),
    var appVersions: MutableList<StubAppVersion> = mutableListOf(),
    var devices: MutableList<StubDevice> = mutableListOf(),
    var sessions: MutableList<StubSession> = mutableListOf(),
) {
    private var nextNumber = 10_000

    /** A new record number such as "ACT-10000"; one counter serves every kind of record. */
    fun newNumber(prefix: String): String = "$prefix-${nextNumber++}"

    fun supervisor(supervisorCode: String): StubSupervisor = supervisors.first { it.supervisorCode == supervisorCode }

    companion object {
        private val placeholder = Regex("""\{\{(today|now)([+-]\d+)?}}""")

        /** Reads the seed, filling {{today±days}} with a date and {{now±minutes}} with a timestamp. */
        fun fromSeed(seedJson: String): StubBackendState {
            val now = Instant.now()
            val text = placeholder.replace(seedJson) { match ->
                val offset = match.groupValues[2].takeIf { it.isNotEmpty() }?.toLong() ?: 0L
                if (match.groupValues[1] == "today") {
                    LocalDate.now().plusDays(offset).toString()
                } else {
                    stubTimestamp(now.plus(offset, ChronoUnit.MINUTES))
                }
            }
            return stubGson.fromJson(text, StubBackendState::class.java)
        }

        fun fromDefaultSeed(): StubBackendState = fromSeed(
            requireNotNull(StubBackendState::class.java.getResource("/stub-backend-seed.json")) {
                "stub-backend-seed.json is not on the class path."
            }.readText(),
        )
    }
}
