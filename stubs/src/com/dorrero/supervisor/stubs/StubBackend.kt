// Stand-in for the real supervisor backend, which can't be had here. It serves every endpoint of
// core/auth/api/SupervisorBackendApi.kt at the same paths and methods, in the JSON shapes of the
// app's DTOs, from the in-memory StubBackendState: it checks passwords and the X-Tenant-Code header,
// issues and refreshes random tokens, refuses unknown or expired ones with 401, and each action
// changes the state it answers from. Errors carry {"success":false,"message":...}.
package com.dorrero.supervisor.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.Base64

class StubHttpError(val status: Int, message: String) : RuntimeException(message)

/** One request: its path parameters, tenant, query and body, and the signed-in supervisor. */
class StubCall(private val exchange: HttpExchange, val path: List<String>, val tenant: StubTenant) {
    lateinit var supervisor: StubSupervisor

    val query: Map<String, String> by lazy {
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            pair.substringBefore('=').decoded() to pair.substringAfter('=', "").decoded()
        }
    }

    val body: JsonObject by lazy {
        val text = exchange.requestBody.readBytes().decodeToString()
        runCatching { JsonParser.parseString(text) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw StubHttpError(400, "The request body must be a JSON object.")
    }

    fun text(key: String): String? {
        val value = body.get(key)?.takeUnless { it.isJsonNull } ?: return null
        if (!value.isJsonPrimitive) throw StubHttpError(400, "$key must be a string.")
        return value.asString
    }

    fun required(key: String): String =
        text(key)?.takeIf { it.isNotBlank() } ?: throw StubHttpError(400, "$key is required.")

    fun int(key: String): Int? = body.get(key)?.takeUnless { it.isJsonNull }?.let { value ->
        runCatching { value.asInt }.getOrElse { throw StubHttpError(400, "$key must be a whole number.") }
    }

    fun inScope(siteCode: String?): Boolean = siteCode in supervisor.siteCodes
}

private fun String.decoded(): String = URLDecoder.decode(this, Charsets.UTF_8)

private class StubRoute(val method: String, path: String, val authenticated: Boolean, val handler: StubCall.() -> Any?) {
    val pattern = Regex(path.replace("{}", "([^/]+)"))
}

class StubBackend(private val port: Int = 0) {
    val state: StubBackendState = StubBackendState.fromDefaultSeed()

    /** How long an access token is accepted; refresh tokens last until used. */
    var accessTokenTtlSeconds: Long = 3600

    private var server: HttpServer? = null
    private val random = SecureRandom()

    /** For example "http://127.0.0.1:8787/"; the API paths are relative to it. */
    val baseUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "StubBackend is not started." }.address.port}/"

    fun start() {
        val created = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        created.createContext("/") { exchange -> handle(exchange) }
        created.start()
        server = created
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private val routes = listOf(
        StubRoute("POST", "api/v1/auth/login", false) { login() },
        StubRoute("POST", "api/v1/auth/refresh", false) { refresh() },
        StubRoute("GET", "api/v1/auth/me", true) { mapOf("user" to userJson(supervisor)) },
        StubRoute("POST", "api/v1/auth/change-password", true) { changePassword() },
        StubRoute("GET", "api/v1/supervisor-app/bootstrap", true) { bootstrap() },
        StubRoute("GET", "api/v1/supervisor-app/critical-alerts", true) { criticalAlerts() },
        StubRoute("GET", "api/v1/app-version", false) { appVersion() },
        StubRoute("POST", "api/v1/supervisor-app/devices", true) { registerDevice() },
        StubRoute("POST", "api/v1/supervisor-app/devices/logout", true) { unregisterDevice() },
        StubRoute("PATCH", "api/v1/breaches/{}", true) { breachAction(required("action").lowercase()); null },
        StubRoute("GET", "api/v1/supervisor-app/dar/{}", true) { mapOf("dar" to darJson(dar())) },
        StubRoute("PATCH", "api/v1/dar/{}", true) { updateDarStatus() },
        StubRoute("POST", "api/v1/dar/{}/reviews", true) { createDarReview() },
        StubRoute("POST", "api/v1/incidents/{}/actions", true) { createIncidentAction() },
        StubRoute("PATCH", "api/v1/incidents/{}", true) { updateIncidentStatus() },
        StubRoute("GET", "api/v1/supervisor-app/incidents/{}", true) { mapOf("incident" to incidentJson(incident())) },
        StubRoute("POST", "api/v1/supervisor-app/incidents/{}/acknowledge", true) { acknowledgeIncident() },
        StubRoute("POST", "api/v1/supervisor-app/incidents/{}/resolve", true) { resolveIncident() },
        StubRoute("POST", "api/v1/supervisor-app/alerts/{}/acknowledge", true) { breachAction("acknowledge") },
        StubRoute("POST", "api/v1/supervisor-app/alerts/{}/resolve", true) { breachAction("resolve") },
        StubRoute("POST", "api/v1/supervisor-app/alerts/{}/escalate", true) { breachAction("escalate") },
        StubRoute("GET", "api/v1/supervisor-app/patrol-runs", true) { activePatrols() },
        StubRoute("GET", "api/v1/supervisor-app/patrol-runs/{}/live", true) { mapOf("live_patrol" to patrolJson(patrolRun())) },
        StubRoute("POST", "api/v1/supervisor-app/patrol-runs/{}/exceptions/{}/approve", true) { reviewException(true) },
        StubRoute("POST", "api/v1/supervisor-app/patrol-runs/{}/exceptions/{}/reject", true) { reviewException(false) },
        StubRoute("GET", "api/v1/supervisor-app/shifts", true) { listShifts() },
        StubRoute("POST", "api/v1/supervisor-app/shifts/assign", true) { assignShift() },
        StubRoute("GET", "api/v1/supervisor-app/daily-reports/draft", true) { prepareDailyReport() },
        StubRoute("POST", "api/v1/supervisor-app/daily-reports/draft", true) { saveDailyReport(publish = false) },
        StubRoute("POST", "api/v1/supervisor-app/daily-reports/publish", true) { saveDailyReport(publish = true) },
    )

    private fun handle(exchange: HttpExchange) {
        val (status, response) = try {
            200 to respond(exchange)
        } catch (error: StubHttpError) {
            error.status to mapOf("success" to false, "message" to error.message)
        } catch (error: RuntimeException) {
            500 to mapOf("success" to false, "message" to "Stub backend error: $error")
        }
        val bytes = stubGson.toJson(response).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun respond(exchange: HttpExchange): Map<String, Any?> {
        val path = exchange.requestURI.rawPath.removePrefix("/")
        val matching = routes.filter { it.pattern.matches(path) }
        if (matching.isEmpty()) throw StubHttpError(404, "No endpoint at /$path.")
        val route = matching.firstOrNull { it.method == exchange.requestMethod }
            ?: throw StubHttpError(405, "${exchange.requestMethod} is not served at /$path.")
        val parameters = route.pattern.matchEntire(path)!!.groupValues.drop(1).map { it.decoded() }
        return synchronized(state) {
            val tenantCode = exchange.requestHeaders.getFirst("X-Tenant-Code")
            val tenant = state.tenants.firstOrNull { it.tenantCode == tenantCode }
                ?: throw StubHttpError(400, "Tenant could not be verified.")
            val call = StubCall(exchange, parameters, tenant)
            if (route.authenticated) call.supervisor = authenticate(exchange.requestHeaders.getFirst("Authorization"), tenant)
            val data = route.handler(call)
            if (data == null) mapOf("success" to true) else mapOf("success" to true, "data" to data)
        }
    }

    private fun authenticate(authorization: String?, tenant: StubTenant): StubSupervisor {
        val token = authorization?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        val session = state.sessions.firstOrNull { it.accessToken == token }
            ?.takeIf { it.expiresAtMillis > System.currentTimeMillis() }
            ?: throw StubHttpError(401, "Session expired or invalid.")
        return state.supervisor(session.supervisorCode).takeIf { it.tenantCode == tenant.tenantCode }
            ?: throw StubHttpError(401, "Session expired or invalid.")
    }

    // --- JSON in the DTOs' shapes ---------------------------------------------------------------

    private fun json(record: Any): JsonObject = stubGson.toJsonTree(record).asJsonObject

    private fun siteName(siteCode: String?) = state.sites.firstOrNull { it.siteCode == siteCode }?.siteName

    private fun guardName(employeeId: String?) = state.guards.firstOrNull { it.employeeId == employeeId }?.fullName

    private fun JsonObject.withNames(siteCode: String?, employeeId: String?) = apply {
        addProperty("site_name", siteName(siteCode))
        addProperty("guard_name", guardName(employeeId))
    }

    private fun userJson(user: StubSupervisor) = mapOf(
        "user_code" to user.userCode,
        "full_name" to user.fullName,
        "status" to user.status,
        "password_reset_required" to user.passwordResetRequired,
        "supervisor_code" to user.supervisorCode,
        "email" to user.email,
    )

    private fun incidentJson(incident: StubIncident) = json(incident).withNames(incident.siteCode, incident.employeeId)

    private fun breachJson(breach: StubBreach) = json(breach).withNames(breach.siteCode, breach.employeeId)

    private fun shiftJson(shift: StubShift) = json(shift).withNames(shift.siteCode, shift.employeeId)

    private fun darJson(dar: StubDar) = json(dar).withNames(dar.siteCode, dar.employeeId).apply {
        addProperty("entry_count", dar.entries.size)
    }

    private fun patrolJson(run: StubPatrolRun): Map<String, Any?> {
        val latest = run.locationTrail.lastOrNull()
        val age = latest?.capturedAt?.let { Duration.between(Instant.parse(it), Instant.now()) }
        val site = state.sites.firstOrNull { it.siteCode == run.siteCode }
        return mapOf(
            "run_number" to run.runNumber,
            "run_status" to run.runStatus,
            "route" to mapOf("route_code" to run.routeCode, "route_name" to run.routeName),
            "guard" to mapOf("employee_id" to run.employeeId, "guard_name" to guardName(run.employeeId)),
            "site" to mapOf("site_code" to run.siteCode, "site_name" to site?.siteName, "timezone" to site?.timezone),
            "scheduled_start_time" to run.scheduledStartTime,
            "scheduled_end_time" to run.scheduledEndTime,
            "start_time" to run.startTime,
            "end_time" to run.endTime,
            "completion_percentage" to if (run.checkpoints.isEmpty()) 0 else
                run.checkpoints.count { it.verified == true } * 100 / run.checkpoints.size,
            "latest_location" to latest?.let(::json),
            "location_freshness" to when {
                age == null -> "unavailable"
                age <= Duration.ofMinutes(5) -> "live"
                else -> "stale"
            },
            "is_live" to (run.runStatus == "in_progress"),
            "checkpoints" to run.checkpoints.map(::json),
            "linked_incidents" to state.incidents.filter { it.patrolRunNumber == run.runNumber }.map { incident ->
                incidentJson(incident).apply { addProperty("route_checkpoint_code", incident.patrolRouteCheckpointCode) }
            },
            "location_trail" to run.locationTrail.map(::json),
        )
    }

    private fun reportJson(report: StubDailyReport): JsonObject {
        val site = state.sites.first { it.siteCode == report.siteCode }
        return json(report).apply {
            addProperty("site_name", site.siteName)
            addProperty("client_code", site.clientCode)
            addProperty("client_name", site.clientName)
        }
    }

    // --- Sign-in -----------------------------------------------------------------------------

    private fun newToken(): String = ByteArray(24).also(random::nextBytes).let(Base64.getUrlEncoder().withoutPadding()::encodeToString)

    private fun issueTokens(user: StubSupervisor): Map<String, Any?> {
        val session = StubSession(newToken(), newToken(), user.supervisorCode, System.currentTimeMillis() + accessTokenTtlSeconds * 1000)
        state.sessions.add(session)
        return mapOf(
            "access_token" to session.accessToken,
            "refresh_token" to session.refreshToken,
            "token_type" to "Bearer",
            "expires_in" to accessTokenTtlSeconds,
            "user" to userJson(user),
        )
    }

    private fun StubCall.login(): Any {
        val username = required("username").trim()
        val password = required("password")
        val user = state.supervisors.firstOrNull { it.tenantCode == tenant.tenantCode && it.username.equals(username, ignoreCase = true) }
            ?.takeIf { it.password == password }
            ?: throw StubHttpError(401, "Invalid Supervisor Code or password.")
        if (user.status != "active") throw StubHttpError(403, "This supervisor account is not active.")
        return issueTokens(user)
    }

    private fun StubCall.refresh(): Any {
        val token = required("refresh_token")
        val session = state.sessions.firstOrNull { it.refreshToken == token }
            ?: throw StubHttpError(401, "Refresh token is invalid or expired.")
        val user = state.supervisor(session.supervisorCode)
        if (user.tenantCode != tenant.tenantCode) throw StubHttpError(401, "Refresh token is invalid or expired.")
        session.refreshToken = "" // used up; its access token stays good until it expires
        return issueTokens(user)
    }

    private fun StubCall.changePassword(): Any {
        val current = text("current_password") ?: throw StubHttpError(400, "current_password is required.")
        val next = required("new_password")
        when {
            current != supervisor.password -> throw StubHttpError(400, "Current password is incorrect.")
            next.length < 8 -> throw StubHttpError(400, "New password must be at least 8 characters.")
            next == current -> throw StubHttpError(400, "New password must differ from the current one.")
        }
        supervisor.password = next
        supervisor.passwordResetRequired = false
        return mapOf("user" to userJson(supervisor))
    }

    // --- Bootstrap, critical alerts, app version, devices ------------------------------------------

    private fun StubCall.bootstrap(): Any {
        val codes = supervisor.siteCodes
        val sites = state.sites.filter { it.siteCode in codes }
        val guards = state.guards.filter { it.assignedSiteCode in codes }
        val onDuty = guards.filter { it.dutyStatus == "on_duty" }
        val incidents = state.incidents.filter { it.siteCode in codes }
        val breaches = state.breaches.filter { it.siteCode in codes }
        val todaysShifts = state.shifts.filter { it.siteCode in codes && it.shiftDate == stubToday() }
        val nowMinutes = LocalTime.now().toSecondOfDay() / 60
        val currentShift = todaysShifts.firstOrNull { shift ->
            val (start, end) = minutesOf(shift)
            nowMinutes in start until end || nowMinutes + 1440 in start until end
        }
        val coveredSites = sites.count { site -> onDuty.any { it.assignedSiteCode == site.siteCode } }
        return mapOf(
            "bootstrap" to mapOf(
                "supervisor" to mapOf(
                    "supervisor_code" to supervisor.supervisorCode,
                    "user_code" to supervisor.userCode,
                    "full_name" to supervisor.fullName,
                    "status" to supervisor.status,
                ),
                "assigned_sites" to sites.map { site ->
                    val count = onDuty.count { it.assignedSiteCode == site.siteCode }
                    json(site).apply {
                        addProperty("coverage_status", if (count > 0) "covered" else "uncovered")
                        addProperty("active_guards_count", count)
                    }
                },
                "active_guards" to guards.map(::json),
                "breach_alerts" to breaches.map(::breachJson),
                "incidents" to incidents.map(::incidentJson),
                "dar_reports" to state.dars.filter { it.siteCode in codes }.map(::darJson),
                "dashboard" to mapOf(
                    "assigned_sites_count" to sites.size,
                    "active_guards_count" to onDuty.size,
                    "open_incidents_count" to incidents.count { it.status?.lowercase() !in closedStatuses },
                    "breach_alerts_count" to breaches.size,
                ),
                "coverage" to mapOf(
                    "current_shift_code" to currentShift?.shiftCode,
                    "current_shift_label" to currentShift?.let { "${it.startTime}-${it.endTime}" },
                    "covered_sites_count" to coveredSites,
                    "uncovered_sites_count" to sites.size - coveredSites,
                    "active_assignments_count" to todaysShifts.count { it.assignmentStatus == "assigned" },
                ),
                "branding" to tenant.branding,
                "modules" to tenant.modules,
                "policy" to mapOf(
                    "supervisor_app_enabled" to tenant.supervisorAppEnabled,
                    "force_update_required" to tenant.forceUpdateRequired,
                ),
            ),
        )
    }

    /** The whole breach list (the app replaces its own with it) and every SOS or high-severity incident. */
    private fun StubCall.criticalAlerts(): Any = mapOf(
        "critical_alerts" to mapOf(
            "breach_alerts" to state.breaches.filter { inScope(it.siteCode) }.map(::breachJson),
            "incidents" to state.incidents
                .filter { inScope(it.siteCode) && (it.incidentType == "sos_emergency" || it.severity in setOf("critical", "high")) }
                .map(::incidentJson),
            "synced_at" to stubTimestamp(),
        ),
    )

    private fun StubCall.appVersion(): Any {
        val app = query["app"]?.takeIf { it.isNotBlank() } ?: throw StubHttpError(400, "app is required.")
        val versionCode = query["version_code"]?.toIntOrNull() ?: throw StubHttpError(400, "version_code must be a whole number.")
        val record = state.appVersions.firstOrNull { it.app == app } ?: throw StubHttpError(404, "Unknown app $app.")
        return mapOf(
            "app" to record.app,
            "latest_version_code" to record.latestVersionCode,
            "latest_version_name" to record.latestVersionName,
            "minimum_version_code" to record.minimumVersionCode,
            "update_available" to (versionCode < record.latestVersionCode),
            "update_required" to (versionCode < record.minimumVersionCode),
            "update_url" to record.updateUrl,
        )
    }

    private fun StubCall.registerDevice(): Any? {
        val pushToken = required("push_token")
        val device = state.devices.firstOrNull { it.pushToken == pushToken }
            ?: StubDevice(pushToken = pushToken).also(state.devices::add)
        device.platform = text("platform")
        device.provider = text("provider")
        device.appVersionCode = int("app_version_code")
        device.appVersionName = text("app_version_name")
        device.supervisorCode = supervisor.supervisorCode
        device.active = true
        device.registeredAt = stubTimestamp()
        return null
    }

    private fun StubCall.unregisterDevice(): Any? {
        state.devices.filter { it.supervisorCode == supervisor.supervisorCode }.forEach { it.active = false }
        return null
    }

    // --- Breaches --------------------------------------------------------------------------------

    private fun StubCall.breachAction(action: String): Any {
        val breach = state.breaches.firstOrNull { it.breachNumber == path[0] && inScope(it.siteCode) }
            ?: throw StubHttpError(404, "Breach ${path[0]} not found.")
        val status = breachStatuses[action] ?: action.takeIf { it in breachStatuses.values }
            ?: throw StubHttpError(400, "Unknown breach action $action.")
        val note = text("note") ?: text("notes")
        val now = Instant.now()
        if (status == "escalated") {
            val minutes = int("duration_minutes")?.takeIf { it > 0 }
                ?: throw StubHttpError(400, "duration_minutes must be a positive number of minutes.")
            breach.isAuthorized = true
            breach.authorizationStartedAt = stubTimestamp(now)
            breach.authorizationExpiresAt = stubTimestamp(now.plus(minutes.toLong(), ChronoUnit.MINUTES))
            breach.authorizationNote = note
        }
        breach.status = status
        breach.updatedAt = stubTimestamp(now)
        breach.history.add(StubBreachAction(status, note, supervisor.supervisorCode, stubTimestamp(now)))
        return mapOf("alert" to breachJson(breach))
    }

    // --- Incidents -------------------------------------------------------------------------------

    private fun StubCall.incident(): StubIncident =
        state.incidents.firstOrNull { it.incidentNumber == path[0] && inScope(it.siteCode) }
            ?: throw StubHttpError(404, "Incident ${path[0]} not found.")

    private fun StubCall.recordAction(incident: StubIncident, type: String, status: String, notes: String?, completedAt: String? = null): StubIncidentAction {
        val now = stubTimestamp()
        return StubIncidentAction(state.newNumber("ACT"), type, status, supervisor.supervisorCode, supervisor.fullName, completedAt ?: now, notes, now)
            .also(incident.actions::add)
    }

    private fun StubCall.acknowledgeIncident(): Any {
        val incident = incident()
        val action = recordAction(incident, "acknowledge", "completed", text("note"))
        incident.status = "acknowledged"
        incident.acknowledgement = action
        incident.acknowledgedBy = supervisor.fullName
        incident.acknowledgedAt = action.createdAt
        return mapOf("incident" to incidentJson(incident))
    }

    private fun StubCall.resolveIncident(): Any {
        val incident = incident()
        val note = text("note")
        val action = recordAction(incident, "resolve", "completed", note)
        resolve(incident, action, note)
        return mapOf("incident" to incidentJson(incident))
    }

    private fun StubCall.resolve(incident: StubIncident, action: StubIncidentAction, note: String?) {
        incident.status = "resolved"
        incident.resolution = action
        incident.resolutionNote = note
        incident.resolvedBy = supervisor.fullName
        incident.resolvedAt = action.completedAt
    }

    private fun StubCall.createIncidentAction(): Any? {
        val incident = incident()
        val assignedCode = required("assigned_supervisor_code")
        val assigned = state.supervisors.firstOrNull { it.supervisorCode == assignedCode }
            ?: throw StubHttpError(400, "Unknown supervisor $assignedCode.")
        recordAction(incident, required("action_type"), required("action_status"), text("action_notes"), text("completed_at")).apply {
            assignedSupervisorCode = assigned.supervisorCode
            assignedSupervisorName = assigned.fullName
        }
        return null
    }

    private fun StubCall.updateIncidentStatus(): Any? {
        val incident = incident()
        val status = required("incident_status").lowercase()
        val notes = text("notes")
        val action = recordAction(incident, "status_change", status, notes, text("resolved_at"))
        if (status in closedStatuses) resolve(incident, action, notes)
        incident.status = status
        return null
    }

    // --- DARs ------------------------------------------------------------------------------------

    private fun StubCall.dar(): StubDar =
        state.dars.firstOrNull { it.darNumber == path[0] && inScope(it.siteCode) }
            ?: throw StubHttpError(404, "DAR ${path[0]} not found.")

    private fun StubCall.updateDarStatus(): Any? {
        val dar = dar()
        dar.status = required("report_status")
        dar.statusNotes = text("notes")
        return null
    }

    private fun StubCall.createDarReview(): Any? {
        val dar = dar()
        val supervisorCode = required("supervisor_code")
        if (supervisorCode != supervisor.supervisorCode) {
            throw StubHttpError(400, "supervisor_code does not match the signed-in supervisor.")
        }
        val review = StubDarReview(state.newNumber("REV"), supervisorCode, required("review_status"), required("reviewed_at"), text("review_notes").orEmpty())
        dar.reviews.add(review)
        dar.reviewStatus = review.reviewStatus
        dar.status = "reviewed"
        return null
    }

    // --- Patrols ---------------------------------------------------------------------------------

    private fun StubCall.activePatrols(): Any = mapOf(
        "patrol_runs" to state.patrolRuns.filter { inScope(it.siteCode) && it.runStatus == "in_progress" }.map(::patrolJson),
    )

    private fun StubCall.patrolRun(): StubPatrolRun =
        state.patrolRuns.firstOrNull { it.runNumber == path[0] && inScope(it.siteCode) }
            ?: throw StubHttpError(404, "Patrol run ${path[0]} not found.")

    private fun StubCall.reviewException(approve: Boolean): Any {
        val run = patrolRun()
        val checkpoint = run.checkpoints.firstOrNull { it.exception?.exceptionNumber == path[1] }
            ?: throw StubHttpError(404, "Exception ${path[1]} not found on ${run.runNumber}.")
        val exception = checkpoint.exception!!
        val note = text("supervisor_note") ?: throw StubHttpError(400, "supervisor_note is required.")
        if (exception.status != "pending") throw StubHttpError(409, "Exception ${exception.exceptionNumber} is already ${exception.status}.")
        exception.status = if (approve) "approved" else "rejected"
        exception.reviewedBy = supervisor.fullName
        exception.reviewedAt = stubTimestamp()
        exception.supervisorNote = note
        checkpoint.verificationStatus = if (approve) "exception_approved" else "exception_rejected"
        checkpoint.verified = approve
        return mapOf("live_patrol" to patrolJson(run))
    }

    // --- Shifts ----------------------------------------------------------------------------------

    private fun StubCall.listShifts(): Any {
        val date = query["date"]?.takeIf { it.isNotBlank() }?.also(::checkDate)
        return mapOf(
            "shifts" to state.shifts
                .filter { inScope(it.siteCode) && (date == null || it.shiftDate == date) }
                .sortedWith(compareBy({ it.shiftDate }, { it.startTime }))
                .map(::shiftJson),
        )
    }

    private fun StubCall.assignShift(): Any {
        val shift = StubShift(
            shiftCode = state.newNumber("SH"),
            shiftAssignmentCode = state.newNumber("SA"),
            employeeId = required("employee_id"),
            siteCode = required("site_code"),
            shiftDate = checkDate(required("shift_date")),
            startTime = checkTime(required("start_time")),
            endTime = checkTime(required("end_time")),
            shiftStatus = "published",
            assignmentStatus = "assigned",
            notes = text("notes"),
        )
        if (!inScope(shift.siteCode)) throw StubHttpError(400, "Site ${shift.siteCode} is not assigned to you.")
        if (state.guards.none { it.employeeId == shift.employeeId }) throw StubHttpError(400, "Unknown guard ${shift.employeeId}.")
        val (start, end) = minutesOf(shift)
        val clash = state.shifts.any { other ->
            val (otherStart, otherEnd) = minutesOf(other)
            other.employeeId == shift.employeeId && other.shiftDate == shift.shiftDate && start < otherEnd && otherStart < end
        }
        if (clash) throw StubHttpError(409, "Shift already assigned")
        state.shifts.add(shift)
        return mapOf("shift" to shiftJson(shift))
    }

    // --- Daily analysis reports --------------------------------------------------------------------

    private fun StubCall.dailyReport(siteCode: String, reportingDate: String): StubDailyReport {
        if (!inScope(siteCode)) throw StubHttpError(404, "Site $siteCode not found.")
        checkDate(reportingDate)
        return state.dailyReports.firstOrNull { it.siteCode == siteCode && it.reportingDate == reportingDate }
            ?: stubTimestamp().let { now ->
                StubDailyReport(
                    reportNumber = state.newNumber("DR"),
                    siteCode = siteCode,
                    reportingDate = reportingDate,
                    windowStart = "${reportingDate}T00:00:00.000Z",
                    windowEnd = "${reportingDate}T23:59:59.999Z",
                    supervisorCode = supervisor.supervisorCode,
                    supervisorName = supervisor.fullName,
                    createdAt = now,
                    updatedAt = now,
                ).also(state.dailyReports::add)
            }
    }

    private fun StubCall.prepareDailyReport(): Any {
        val report = dailyReport(
            query["site_code"]?.takeIf { it.isNotBlank() } ?: throw StubHttpError(400, "site_code is required."),
            query["reporting_date"]?.takeIf { it.isNotBlank() } ?: throw StubHttpError(400, "reporting_date is required."),
        )
        if (report.snapshotJson == null) report.snapshotJson = snapshot(report)
        return mapOf("report" to reportJson(report))
    }

    private fun StubCall.saveDailyReport(publish: Boolean): Any {
        val report = dailyReport(required("site_code"), required("reporting_date"))
        if (report.reportStatus == "published") throw StubHttpError(409, "Report ${report.reportNumber} is already published.")
        val sentSnapshot = body.get("snapshot_json")?.takeUnless { it.isJsonNull }
        if (sentSnapshot != null && !sentSnapshot.isJsonObject) throw StubHttpError(400, "snapshot_json must be an object.")
        val now = stubTimestamp()
        if (body.has("supervisor_final_note")) report.supervisorFinalNote = text("supervisor_final_note")
        report.snapshotJson = sentSnapshot?.asJsonObject ?: report.snapshotJson ?: snapshot(report)
        report.supervisorCode = supervisor.supervisorCode
        report.supervisorName = supervisor.fullName
        report.updatedAt = now
        if (publish) {
            report.reportStatus = "published"
            report.publishedBy = supervisor.fullName
            report.publishedAt = now
            report.acknowledgementStatus = "pending"
        }
        return mapOf("report" to reportJson(report))
    }

    /** The report's content, gathered from what the state holds for its site and date. */
    private fun snapshot(report: StubDailyReport): JsonObject {
        val site = report.siteCode
        fun String?.onDate() = this?.startsWith(report.reportingDate) == true
        val shifts = state.shifts.filter { it.siteCode == site && it.shiftDate == report.reportingDate }
        val dars = state.dars.filter { it.siteCode == site && (it.submittedAt ?: it.createdAt).onDate() }
        val runs = state.patrolRuns.filter { it.siteCode == site && (it.startTime ?: it.scheduledStartTime).onDate() }
        val incidents = state.incidents.filter { it.siteCode == site && (it.reportedAt ?: it.createdAt).onDate() }
        val breaches = state.breaches.filter { it.siteCode == site && it.createdAt.onDate() }
        val exceptions = runs.flatMap { run ->
            run.checkpoints.mapNotNull { checkpoint ->
                checkpoint.exception?.let {
                    mapOf("exception_number" to it.exceptionNumber, "run_number" to run.runNumber, "checkpoint_code" to checkpoint.checkpointCode, "reason" to it.reason, "status" to it.status)
                }
            }
        }
        val (resolved, outstanding) = incidents.partition { it.status?.lowercase() in closedStatuses }
        fun brief(incident: StubIncident) = mapOf("incident_number" to incident.incidentNumber, "title" to incident.title, "severity" to incident.severity, "status" to incident.status)
        return stubGson.toJsonTree(
            mapOf(
                "security_coverage" to mapOf(
                    "scheduled_shifts" to shifts.size,
                    "guards_scheduled" to shifts.map { it.employeeId }.distinct().size,
                    "guards_on_duty" to state.guards.count { it.assignedSiteCode == site && it.dutyStatus == "on_duty" },
                ),
                "guard_report_summary" to dars.map {
                    mapOf("dar_number" to it.darNumber, "employee_id" to it.employeeId, "guard_name" to guardName(it.employeeId), "status" to it.status, "review_status" to it.reviewStatus, "entry_count" to it.entries.size)
                },
                "patrol_summary" to mapOf(
                    "runs" to runs.size,
                    "completed_runs" to runs.count { it.runStatus == "completed" },
                    "checkpoints_total" to runs.sumOf { it.checkpoints.size },
                    "checkpoints_verified" to runs.sumOf { run -> run.checkpoints.count { it.verified == true } },
                ),
                "incidents" to mapOf("resolved" to resolved.map(::brief), "outstanding" to outstanding.map(::brief)),
                "alerts_exceptions" to breaches.map {
                    mapOf("breach_number" to it.breachNumber, "breach_type" to it.breachType, "status" to it.status, "guard_name" to guardName(it.employeeId))
                } + exceptions,
                "key_observations" to dars.mapNotNull { dar ->
                    dar.reportContent?.get("observations")?.takeUnless { it.isJsonNull }?.asString?.let { mapOf("dar_number" to dar.darNumber, "observation" to it) }
                },
                "outstanding_items" to outstanding.map { mapOf("type" to "incident", "reference" to it.incidentNumber, "status" to it.status) } +
                    exceptions.filter { it["status"] == "pending" }.map { mapOf("type" to "patrol_exception", "reference" to it["exception_number"], "status" to "pending") } +
                    dars.filter { it.reviewStatus == "pending" }.map { mapOf("type" to "dar_review", "reference" to it.darNumber, "status" to "pending") },
                "source_guard_logs" to dars.flatMap { dar ->
                    dar.entries.map { mapOf("dar_number" to dar.darNumber, "employee_id" to dar.employeeId, "time" to it.time, "entry" to it.text) }
                },
            ),
        ).asJsonObject
    }

    private companion object {
        val closedStatuses = setOf("resolved", "closed", "completed", "cancelled", "dismissed", "false_alarm")
        val breachStatuses = mapOf("acknowledge" to "acknowledged", "resolve" to "resolved", "dismiss" to "dismissed", "escalate" to "escalated")

        fun checkDate(value: String): String =
            value.also { runCatching { LocalDate.parse(it) }.getOrElse { throw StubHttpError(400, "$value is not a date (yyyy-MM-dd).") } }

        fun checkTime(value: String): String =
            value.also { runCatching { LocalTime.parse(it) }.getOrElse { throw StubHttpError(400, "$value is not a time (HH:mm).") } }

        /** Start and end in minutes of the shift's day; an end at or before the start runs past midnight. */
        fun minutesOf(shift: StubShift): Pair<Int, Int> {
            val start = LocalTime.parse(shift.startTime).toSecondOfDay() / 60
            val end = LocalTime.parse(shift.endTime).toSecondOfDay() / 60
            return start to if (end <= start) end + 1440 else end
        }
    }
}

/** Starts the stand-in backend alone: port from the first argument or -Dstub.backend.port, else 8787. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: System.getProperty("stub.backend.port")?.toInt() ?: 8787
    val backend = StubBackend(port)
    backend.start()
    println("Stub backend listening at ${backend.baseUrl} (tenant header X-Tenant-Code: SBBS_SAAS)")
    Thread.currentThread().join()
}
