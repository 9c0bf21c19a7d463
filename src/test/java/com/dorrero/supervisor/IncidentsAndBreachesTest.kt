/*
 * Works the incident queue and the breach-alert screens against the stub backend. The init block
 * resolves the seeded SOS and geofence alerts and adds an open, high-severity missed-checkpoint
 * breach, so the breach list starts with two open alerts. Each action shows a success message and
 * then a refresh, and done() waits for both before the next step. The assertions read the same
 * stub objects that the backend changed, so they see each update as it lands.
 */
package com.dorrero.supervisor

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.dorrero.supervisor.stubs.StubBreach
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The incident queue and the breach alerts. */
class IncidentsAndBreachesTest : SupervisorAppTest() {
    init {
        // Only the seeded SOS and geofence alerts go, so no overlay covers the screens.
        backend.state.incidents.single { it.incidentNumber == "INC-5001" }.status = "resolved"
        backend.state.breaches.single { it.breachNumber == "BR-6001" }.status = "resolved"
        backend.state.breaches.add(
            StubBreach(
                breachNumber = "BR-6004", siteCode = "SITE-100", employeeId = "EMP-2001", breachType = "missed_checkpoint",
                status = "open", severity = "high", isAuthorized = false, createdAt = "2025-01-01T08:00:00.000Z",
            ),
        )
    }

    /**
     * substring = true makes this match text inside longer labels, and the negative checks use the
     * same loose match.
     */
    private fun shown(text: String) = app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Waits for an action's message and for the bootstrap refresh that follows it. */
    private fun done(message: String) {
        waitFor(message)
        // The next step waits until Refreshing... has cleared, so it acts on the refreshed screen.
        app.waitUntil(60_000) { !shown("Refreshing...") }
    }

    /**
     * Signs in, waits for Home, opens the module tile and waits for its header count.
     */
    private fun open(tile: String, header: String) {
        signIn()
        waitFor("Naledi Dube · SUP-1001")
        click(tile)
        waitFor(header)
    }

    @Test
    fun incidentsFilterDetailAcknowledgeAndResolveWithNote() {
        open("Incidents", "2 active incidents")
        // Resolved and Active are filter tabs; each is checked to hide the other group's
        // incidents.
        click("Resolved")
        waitFor("Driver felt faint at weighbridge")
        assertTrue(!shown("Camera 4 offline"))
        click("Active")
        waitFor("Camera 4 offline")
        assertTrue(!shown("Driver felt faint"))

        click("Loading bay door found unlocked")
        waitFor("Roller door at bay 3 open with no delivery scheduled.")
        click("Acknowledge")
        done("Incident acknowledged.")
        // The stub object is captured once, and later asserts read its fields after each action.
        val incident = backend.state.incidents.single { it.incidentNumber == "INC-5002" }
        // Status and acknowledger are compared as one pair, so a mismatch shows both values.
        assertEquals("acknowledged" to "Naledi Dube", incident.status to incident.acknowledgedBy)

        // Without a note (blanks included) Resolve stays off.
        val resolve = app.onNode(hasText("Resolve") and hasClickAction())
        resolve.assertIsNotEnabled()
        // A note of only spaces counts as no note.
        type("Resolution note", "   ")
        resolve.assertIsNotEnabled()
        type("Resolution note", "Door locked, key returned.")
        resolve.assertIsEnabled()
        click("Resolve")
        done("Incident resolved.")
        waitFor("Door locked, key returned.")
        assertEquals("resolved" to "Door locked, key returned.", incident.status to incident.resolutionNote)
    }

    @Test
    fun breachAlertsFilterAcknowledgeResolveExitAndDismiss() {
        // The two open alerts are BR-6002, seeded as acknowledged, and BR-6004 added in init;
        // BR-6003 only shows under Resolved.
        open("Breach Alerts", "2 open alerts")
        click("Resolved")
        waitFor("BR-6003")
        assertTrue(!shown("BR-6004"))
        click("Open")
        waitFor("BR-6004")
        assertTrue(!shown("BR-6003"))

        // BR-6002 is already acknowledged: its act button resolves it.
        click("Resolve")
        done("Breach alert resolved.")
        // Resolving BR-6002 leaves only BR-6004 open.
        waitFor("1 open alerts")
        val acknowledged = backend.state.breaches.single { it.breachNumber == "BR-6002" }
        assertEquals("resolved", acknowledged.status)

        val breach = backend.state.breaches.single { it.breachNumber == "BR-6004" }
        click("Acknowledge")
        done("Breach alert acknowledged.")
        assertEquals("acknowledged", breach.status)

        click("Temporary Exit")
        // The 20 min choice is checked below as the span between authorization start and expiry.
        click("20 min")
        type("Note", "Escorting a visitor to the car park")
        click("Authorize Exit")
        done("Temporary exit authorized.")
        waitFor("Authorization note: Escorting a visitor to the car park")
        assertEquals(true, breach.isAuthorized)
        assertEquals("Escorting a visitor to the car park", breach.authorizationNote)
        assertEquals(20L, Duration.between(Instant.parse(breach.authorizationStartedAt), Instant.parse(breach.authorizationExpiresAt)).toMinutes())

        click("Dismiss")
        done("Breach alert dismissed.")
        // A dismissed alert no longer counts as open, so the count reaches zero.
        waitFor("0 open alerts")
        assertEquals("dismissed", breach.status)
    }
}
