/*
 * Checks the signed-in Home dashboard and the Sites and Guards lists against the stub backend.
 * Each test signs in, waits for Home's header line, changes the stub's state, then expects the
 * screen to show the change after a refresh. The init block runs for each test: it clears critical
 * alerts and registers an active device for SUP-1001, which sign-out later deactivates. One test
 * holds the stub state's lock from another thread to keep a refresh in flight across lifecycle
 * moves.
 */
package com.dorrero.supervisor

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.dorrero.supervisor.stubs.StubDevice
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Home dashboard, and the Sites and Guards lists. */
class HomeAndListsTest : SupervisorAppTest() {
    init {
        withoutCriticalAlerts()
        // A push token registered earlier on this device.
        backend.state.devices.add(StubDevice(pushToken = "fcm-token-t2", supervisorCode = "SUP-1001", active = true))
    }

    /**
     * Header text that marks Home; it is awaited after every return from a module.
     */
    private val home = "Naledi Dube · SUP-1001"

    /** The module screens' header sits above their scrolling content. */
    private fun clickHeader(text: String) = app.onNode(hasText(text)).performClick()

    @Test
    fun homeShowsBootstrapRefreshesOpensModulesAndSignsOut() {
        signIn()
        waitFor(home)
        waitFor("Assigned sites: 2")
        waitFor("Active guards: 3")
        waitFor("Open incidents: 0")
        waitFor("Breach alerts: 3")
        // Seeded recent items shown on Home: incident types and a DAR number.
        listOf("suspicious_activity", "missed_checkpoint", "DAR-8001").forEach { waitFor(it) }

        // The backend reopens an incident; Refresh picks it up.
        backend.state.incidents.single { it.incidentNumber == "INC-5002" }.status = "open"
        click("Refresh")
        waitFor("Open incidents: 1")
        waitFor("Harbour Logistics Depot • open")

        // Each entry maps a Home tile to text that only its module screen shows; the loop opens
        // each and returns, stopping at the first tile that fails to open or come back.
        mapOf(
            "Shifts" to "Shifts for ",
            "Breach Alerts" to "open alerts",
            "Incidents" to "active incidents",
            "Live Patrols" to "Active patrol location",
            "DAR Review" to "pending review",
            "Daily Reports" to "Daily analysis report",
        ).forEach { (tile, shown) ->
            click(tile)
            waitFor(shown)
            clickHeader("Back")
            waitFor(home)
        }

        click("Sign out")
        waitFor("Supervisor Code")
        // Deactivation is awaited here because it can land after the Login screen appears.
        app.waitUntil(60_000) { !backend.state.devices.single().active }
        // The device record stays and is only marked inactive, still tied to the supervisor.
        assertEquals("SUP-1001", backend.state.devices.single().supervisorCode)
        // The stored tokens went too: a new start stays on Login.
        app.activityRule.scenario.recreate()
        waitFor("Supervisor Code")
        assertTrue(app.onAllNodes(hasText(home)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun leavingTheAppDuringARefreshLeavesLaterRefreshesWorking() {
        signIn()
        waitFor(home)
        // The backend holds every call until released: the refresh that a return to the app
        // starts is still running when the app is left again.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The helper thread takes the monitor on backend.state and keeps it until release;
        // awaiting held makes sure it is taken before the lifecycle moves begin.
        thread { synchronized(backend.state) { held.countDown(); release.await() } }
        held.await()
        try {
            app.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
            app.waitForIdle()
            app.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
            waitFor("Refreshing...")
            // Leaving again while Refreshing... is shown puts the app in the background
            // mid-refresh.
            app.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
            app.waitForIdle()
        } finally {
            // Released in finally, so a failed wait does not leave the stub locked.
            release.countDown()
        }
        // Changed only after release, so only a refresh started afterwards can report it.
        backend.state.incidents.single { it.incidentNumber == "INC-5002" }.status = "open"
        app.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        // Returning to the app must start a new refresh that succeeds, proving the cut-off one
        // left nothing stuck.
        waitFor("Open incidents: 1")
    }

    @Test
    fun sitesAndGuardsListBootstrapRefreshAndGoBack() {
        signIn()
        waitFor(home)
        click("Sites")
        waitFor("2 assigned sites")
        waitFor("Riverside Office Park")
        waitFor("Harbour Logistics Depot")
        // The backend assigns a third site to the supervisor.
        backend.state.supervisor("SUP-1001").siteCodes.add("SITE-300")
        clickHeader("Refresh")
        waitFor("3 assigned sites")
        waitFor("Northgate Mall")
        clickHeader("Back")
        waitFor(home)

        click("Guards")
        waitFor("5 active guards")
        click("Offline")
        waitFor("Lerato Mahlangu")
        // Under the Offline filter an on-duty guard is hidden.
        assertTrue(app.onAllNodes(hasText("Sipho Khumalo")).fetchSemanticsNodes().isEmpty())
        // Marking the guard off duty moves them into the Offline list after a refresh.
        backend.state.guards.single { it.employeeId == "EMP-2001" }.dutyStatus = "off_duty"
        clickHeader("Refresh")
        waitFor("Sipho Khumalo")
        clickHeader("Back")
        // Home now counts three sites, taking up the assignment added on the Sites screen.
        waitFor("Assigned sites: 3")
    }
}
