/*
 * Unit-checks the rules that turn an AuthSession's incidents and breaches into critical alerts,
 * how those alerts are ordered and which one is on top, when foreground alert sync may run, and
 * how incidents are counted. The fixtures set every unrelated field to null or a default, so each
 * test varies only the fields a rule reads. Alert keys are "sos:" plus the incident number or
 * "geofence:" plus the breach number. Because list order is asserted, any change in sort order
 * fails these tests.
 */
package com.dorrero.supervisor.core.alerts

import com.dorrero.supervisor.core.auth.model.AuthSession
import com.dorrero.supervisor.core.auth.model.BreachAlertSummary
import com.dorrero.supervisor.core.auth.model.EnabledSupervisorModules
import com.dorrero.supervisor.core.auth.model.IncidentSummary
import com.dorrero.supervisor.core.auth.model.SupervisorDashboardSummary
import com.dorrero.supervisor.core.incidents.IncidentOperationalCounters
import com.dorrero.supervisor.core.incidents.operationalIncidentCounters
import com.dorrero.supervisor.core.model.SupervisorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AlertRulesTest {

    /**
     * With the defaults there are no incidents and no breaches, so session() alone yields no
     * alerts.
     */
    private fun session(
        incidents: List<IncidentSummary> = emptyList(),
        breaches: List<BreachAlertSummary> = emptyList(),
    ) = AuthSession(
        supervisorCode = SupervisorCode("SUP-1"),
        userCode = "SUP-1",
        fullName = "Sam Supervisor",
        status = "active",
        dashboard = SupervisorDashboardSummary(),
        breachAlerts = breaches,
        incidents = incidents,
        modules = EnabledSupervisorModules(),
        isAuthenticated = true,
    )

    /**
     * Defaults to an open SOS incident with no operator status, which is the case that alerts;
     * each test overrides one field to show what removes the alert.
     */
    private fun incident(
        number: String,
        type: String? = "sos_emergency",
        status: String? = "open",
        operatorStatus: String? = null,
        reportedAt: String? = null,
        severity: String? = null,
        priority: String? = null,
    ) = IncidentSummary(
        incidentNumber = number, siteCode = null, siteName = null, employeeId = null, guardName = null,
        shiftCode = null, incidentType = type, category = null, status = status, operatorStatus = operatorStatus,
        severity = severity, priority = priority, title = null, description = null, notes = null,
        reportedAt = reportedAt, resolvedAt = null, createdAt = null,
    )

    /**
     * Defaults to an open geofence exit with no exit authorization expiry.
     */
    private fun breach(
        number: String,
        status: String? = "open",
        type: String? = "geofence_exit",
        expiresAt: String? = null,
        createdAt: String? = null,
    ) = BreachAlertSummary(
        breachNumber = number, siteCode = null, siteName = null, employeeId = null, guardName = null,
        breachType = type, status = status, attendanceCode = null, latitude = null, longitude = null,
        notes = null, incidentNumber = null, authorizationExpiresAt = expiresAt, severity = null,
        createdAt = createdAt, updatedAt = null,
    )

    private fun AuthSession.alertKeys() = activeCriticalAlerts().map { it.key }

    @Test
    fun foregroundSyncRunsOnlyForAnIdleAuthenticatedForegroundSession() {
        val live = session()
        // Sync needs a session that is authenticated, with no pending password reset, in the
        // foreground and with no request in flight; each following assertion flips exactly one of
        // these.
        assertTrue(CriticalAlertSyncPolicy.shouldSync(live, isAppForeground = true, isRequestInFlight = false))
        assertFalse(CriticalAlertSyncPolicy.shouldSync(null, isAppForeground = true, isRequestInFlight = false))
        assertFalse(
            CriticalAlertSyncPolicy.shouldSync(live.copy(isAuthenticated = false), isAppForeground = true, isRequestInFlight = false),
        )
        assertFalse(
            CriticalAlertSyncPolicy.shouldSync(live.copy(passwordResetRequired = true), isAppForeground = true, isRequestInFlight = false),
        )
        assertFalse(CriticalAlertSyncPolicy.shouldSync(live, isAppForeground = false, isRequestInFlight = false))
        assertFalse(CriticalAlertSyncPolicy.shouldSync(live, isAppForeground = true, isRequestInFlight = true))
    }

    @Test
    fun onlyUnresolvedSosIncidentsBecomeAlertsAndOperatorStatusWins() {
        val keys = session(
            incidents = listOf(
                incident("I1", type = " SOS_Emergency "),
                incident("I2", type = "theft"),
                incident("I3", status = "false_alarm"),
                incident("I4", status = "resolved", operatorStatus = "acknowledged"),
                incident("I5", status = "open", operatorStatus = "Closed"),
            ),
        ).alertKeys()
        // I1 counts despite padding and upper case in its type; I2 is not SOS; I3's false_alarm
        // status drops it; I4 stays although resolved, because operator status acknowledged
        // overrides status; I5 drops because operator status Closed overrides open.
        assertEquals(listOf("sos:I1", "sos:I4"), keys)
    }

    @Test
    fun geofenceExitsShowWhenOpenOrWhenTheirExitAuthorizationExpired() {
        val keys = session(
            breaches = listOf(
                breach("B1", createdAt = "1"),
                breach("B2", type = "geofence_entry", createdAt = "2"),
                breach("B3", status = "resolved", createdAt = "3"),
                breach("B4", status = "escalated", createdAt = "4"),
                breach("B5", status = "escalated", expiresAt = "2000-01-01T00:00:00.000Z", createdAt = "5"),
                breach("B6", status = "escalated", expiresAt = "2999-01-01T00:00:00.000Z", createdAt = "6"),
                // Unparseable (no millis) counts as expired.
                breach("B7", status = "escalated", expiresAt = "2999-01-01T00:00:00Z", createdAt = "7"),
            ),
        ).alertKeys()
        // B1 is an open exit; B2 has the wrong type; B3 is resolved; B4 is escalated with no
        // expiry and still shows; B5's expiry is past; B6's future expiry hides it; B7's expiry
        // lacks millis, fails to parse and counts as expired.
        assertEquals(listOf("geofence:B1", "geofence:B4", "geofence:B5", "geofence:B7"), keys)
    }

    @Test
    fun alertsOrderUnacknowledgedThenSosThenOldestAndTheTopIsFirstUnacknowledged() {
        val alerts = session(
            incidents = listOf(
                incident("I1", operatorStatus = "Acknowledged", reportedAt = "2025-01-01T08:00:00.000Z"),
                incident("I2", reportedAt = "2025-01-01T10:00:00.000Z"),
                incident("I3", reportedAt = "2025-01-01T09:00:00.000Z"),
            ),
            breaches = listOf(breach("B1", createdAt = "2025-01-01T07:00:00.000Z")),
        ).activeCriticalAlerts()
        // I1 is acknowledged, so it sorts last although it is the oldest SOS; among the
        // unacknowledged, the SOS I3 (09:00) and I2 (10:00) come before B1 although B1 is older
        // (07:00), and the oldest comes first within SOS.
        assertEquals(listOf("sos:I3", "sos:I2", "geofence:B1", "sos:I1"), alerts.map { it.key })
        assertEquals("sos:I3", alerts.highestPriorityCriticalAlert()?.key)
    }

    @Test
    fun topAlertFallsBackToTheFirstAcknowledgedAndIsNullWithoutAlerts() {
        val acknowledged = session(
            incidents = listOf(
                incident("I1", operatorStatus = "Acknowledged", reportedAt = "2025-01-01T09:00:00.000Z"),
                incident("I2", status = "acknowledged", reportedAt = "2025-01-01T08:00:00.000Z"),
            ),
        ).activeCriticalAlerts()
        // With every alert acknowledged, the top falls back to the first in sort order: I2 (08:00)
        // before I1 (09:00). I2 is acknowledged through status rather than operator status.
        assertEquals("sos:I2", acknowledged.highestPriorityCriticalAlert()?.key)
        assertNull(session().activeCriticalAlerts().highestPriorityCriticalAlert())
    }

    @Test
    fun incidentCountersOverlapAndResolvedKeywordsWin() {
        val counted = listOf(
            incident("I1", status = "open", severity = "critical"),
            incident("I2", status = "acknowledged", priority = "Highest"),
            incident("I3", status = null, operatorStatus = null, severity = "urgent"),
            incident("I4", status = "in_review", severity = "low"),
        ).operationalIncidentCounters()
        // critical = 3 comes from I1's critical severity, I2's Highest priority and I3's urgent
        // severity, while I4's low does not count; open and active overlap rather than splitting
        // the four incidents.
        assertEquals(IncidentOperationalCounters(open = 2, active = 3, critical = 3), counted)

        val resolved = listOf("resolved", "closed", "completed", "cancelled", "dismissed", "false alarm", "false_alarm")
            .mapIndexed { index, word ->
                incident("R$index", status = "open", operatorStatus = word, severity = "critical")
            }
            .operationalIncidentCounters()
        // Any of these words in operator status zeroes every counter, even with status open and
        // severity critical; both spellings of false alarm are covered.
        assertEquals(IncidentOperationalCounters(open = 0, active = 0, critical = 0), resolved)
    }
}
