/*
 * Exercises the two report flows opened from Home. In DAR review, one pending report is approved
 * and another rejected with a reason. In the daily analysis report, a report is prepared for a
 * site and date, saved as a draft and then published. Each action shows a success message followed
 * by a refresh, and awaitRefreshed waits for Refreshing... to clear before the test navigates or
 * reads the stub backend.
 */
package com.dorrero.supervisor

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import com.dorrero.supervisor.stubs.stubToday
import org.junit.Assert.assertEquals
import org.junit.Test

/** DAR review and the daily analysis report, both opened from Home. */
class ReportsTest : SupervisorAppTest() {
    init {
        withoutCriticalAlerts()
    }

    /** Waits out the bootstrap refresh that follows an action. */
    private fun awaitRefreshed() = app.waitUntil(15_000) { app.onAllNodes(hasText("Refreshing...")).fetchSemanticsNodes().isEmpty() }

    @Test
    fun darIsApprovedAndAnotherRejectedWithReason() {
        signIn()
        waitFor("DAR Review")
        click("DAR Review")
        waitFor("2 pending review")
        click("DAR-8001")
        waitFor("Summary: Day shift at the main entrance.")
        click("Approve")
        waitFor("DAR approved.")
        awaitRefreshed()
        click("Back to reports")
        // The pending count falls from 2 to 1, and the approved DAR stays listed with its new
        // status.
        waitFor("1 pending review")
        waitFor("Riverside Office Park · Sipho Khumalo · approved")
        assertEquals("approved", backend.state.dars.first { it.darNumber == "DAR-8001" }.reviewStatus)

        click("DAR-8002")
        waitFor("Issues: Loading bay key missing from lock box.")
        // Reject is disabled until a reason is typed; performScrollTo brings it on screen before
        // the check.
        app.onNode(hasText("Reject") and hasClickAction()).performScrollTo().assertIsNotEnabled()
        type("Reject reason", "Entries after 10:30 are missing.")
        click("Reject")
        waitFor("DAR rejected.")
        awaitRefreshed()
        click("Back to reports")
        waitFor("0 pending review")
        waitFor("Harbour Logistics Depot · Johan Botha · rejected")
        val dar = backend.state.dars.first { it.darNumber == "DAR-8002" }
        // Rejection sets the review status and marks the DAR's overall status reviewed.
        assertEquals(listOf("rejected", "reviewed"), listOf(dar.reviewStatus, dar.status))
        // The last review entry records the supervisor code and the reason typed.
        assertEquals(listOf("SUP-1001", "Entries after 10:30 are missing."), dar.reviews.last().let { listOf(it.supervisorCode, it.reviewNotes) })
    }

    @Test
    fun dailyReportIsPreparedSavedAndPublished() {
        signIn()
        waitFor("Daily Reports")
        click("Daily Reports")
        waitFor("Prepare report")
        // Clearing the date field makes Prepare fail its check, showing the message below.
        app.onNode(hasSetTextAction() and hasText("Reporting date")).performScrollTo().performTextClearance()
        click("Prepare report")
        waitFor("Select a site and a reporting date.")
        type("Reporting date", stubToday())
        // The site is picked by name; its code, SITE-200, is what the stored report is found by.
        click("Harbour Logistics Depot")
        click("Prepare report")
        // The prepared report lists the DAR for that site.
        waitFor("dar_number: DAR-8002")
        type("Final note", "Bay 3 secured; key replaced.")
        click("Save draft")
        waitFor("Daily report draft saved.")
        awaitRefreshed()
        // single() proves exactly one report exists for that site and date after saving.
        val report = backend.state.dailyReports.single { it.siteCode == "SITE-200" && it.reportingDate == stubToday() }
        assertEquals(listOf("draft", "Bay 3 secured; key replaced."), listOf(report.reportStatus, report.supervisorFinalNote))

        click("Publish")
        waitFor("Daily report published.")
        waitFor("Status: published")
        // Publishing keeps the final note and records who published.
        assertEquals(listOf("published", "Naledi Dube", "Bay 3 secured; key replaced."), listOf(report.reportStatus, report.publishedBy, report.supervisorFinalNote))
    }
}
