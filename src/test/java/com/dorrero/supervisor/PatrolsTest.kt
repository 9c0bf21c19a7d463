/*
 * Checks the Live Patrols screen for run PR-7001. It shows the guard note, exception reasons and
 * progress count, then two pending exceptions are approved and rejected through a dialog. The init
 * block reopens INC-5002 and makes checkpoint CP-YARD a second pending exception, so the run
 * starts at 2 of 4. The second test removes another run from the stub after its list entry has
 * loaded, then expects that entry to stay on screen when the run's live detail fails.
 */
package com.dorrero.supervisor

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dorrero.supervisor.stubs.StubPatrolException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Live patrols, seeded with a second pending exception on the same run. The screen is
 * 320dp wide: wider, Robolectric loops forever measuring a text field in a dialog (robolectric#8460).
 */
@Config(qualifiers = "w320dp-h891dp")
class PatrolsTest : SupervisorAppTest() {
    /**
     * Captured at construction; the tests read checkpoint and exception changes off this same
     * object.
     */
    private val run = backend.state.patrolRuns.first { it.runNumber == "PR-7001" }

    init {
        withoutCriticalAlerts()
        backend.state.incidents.first { it.incidentNumber == "INC-5002" }.status = "open"
        // apply edits the stub's checkpoint in place, so the backend serves it as pending.
        run.checkpoints.first { it.checkpointCode == "CP-YARD" }.apply {
            verificationStatus = "exception_pending"
            exception = StubPatrolException(exceptionNumber = "EXC-9002", reason = "area_flooded", reasonNote = "Yard under water.")
        }
    }

    /** Opens the review dialog from the first screen button labelled [action], types [note] and confirms. */
    private fun review(action: String, note: String) {
        // Nodes inside a dialog are excluded so the screen button is clicked, not a dialog button
        // of the same label; [0] takes the first such button.
        app.onAllNodes(hasText(action) and !hasAnyAncestor(isDialog()))[0].performScrollTo().performClick()
        waitFor("$action Exception")
        app.onNode(hasSetTextAction() and hasText("Optional note")).performTextInput(note)
        // Inside the dialog the confirm button carries the same label as the action.
        app.onNode(hasText(action) and hasAnyAncestor(isDialog())).performClick()
    }

    @Test
    fun liveRunIsShownAndItsExceptionsAreReviewed() {
        signIn()
        waitFor("Live Patrols")
        click("Live Patrols")
        waitFor("Johan Botha - Harbour Logistics Depot - PR-7001")
        waitFor("Guard location is live.")
        waitFor("Guard note: Bay door blocked by a parked truck.")
        waitFor("Reason: Area flooded")
        waitFor("2 / 4")

        review("Approve", "Truck moved, bay checked.")
        waitFor("Supervisor note: Truck moved, bay checked.")
        // One exception reviewed moves progress from 2 to 3 of 4.
        waitFor("3 / 4")
        review("Reject", "Yard must still be walked.")
        waitFor("Supervisor note: Yard must still be walked.")
        // drop(2) takes the third and fourth checkpoints, whose exceptions were reviewed in that
        // order; !! fails if either has none.
        val (bay, yard) = run.checkpoints.drop(2).map { it.exception!! }
        assertEquals(listOf("approved", "Truck moved, bay checked.", "Naledi Dube"), listOf(bay.status, bay.supervisorNote, bay.reviewedBy))
        assertEquals(listOf("rejected", "Yard must still be walked."), listOf(yard.status, yard.supervisorNote))
        // The rejected exception marks its checkpoint exception_rejected.
        assertEquals("exception_rejected", run.checkpoints[3].verificationStatus)

        // The run's linked incident opens the incident queue.
        click("INC-5002 - Loading bay door found unlocked")
        waitFor("active incidents")
        waitFor("Loading bay door found unlocked")
    }

    @Test
    fun anotherRunShowsItsOwnEntryWhileItsLiveDetailFails() {
        // Put in progress so this run is listed among live runs.
        val other = backend.state.patrolRuns.first { it.runNumber == "PR-7002" }.apply { runStatus = "in_progress" }
        signIn()
        waitFor("Live Patrols")
        click("Live Patrols")
        waitFor("Guard note: Bay door blocked by a parked truck.")
        // The other run's live detail can no longer be had, so its list entry is what shows.
        synchronized(backend.state) { backend.state.patrolRuns.remove(other) }
        click("Office Park Night Route")
        waitFor("Patrol run PR-7002 not found.")
        // The run number still shows, from its list entry.
        app.onNode(hasText("PR-7002")).assertExists()
        // The first run's detail is not left on screen.
        assertTrue(app.onAllNodes(hasText("Guard note: Bay door blocked by a parked truck.")).fetchSemanticsNodes().isEmpty())
    }
}
