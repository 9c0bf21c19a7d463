/*
 * Drives the Shifts screen end to end against the stub backend. After sign-in it checks which
 * guards are listed for today and for tomorrow. It then checks that assigning a shift with
 * required fields missing changes nothing in the backend state. Last, it checks that a filled-in
 * assignment adds exactly one shift, with the entered site, times and notes, and that the
 * confirmation shows the shift code the backend generated.
 */
package com.dorrero.supervisor

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The shifts of a date, and assigning a shift. */
class ShiftsTest : SupervisorAppTest() {
    init {
        // Runs in the initializer, before the rule starts MainActivity, so the seeded SOS and
        // geofence alerts are resolved before any screen loads and no overlay covers the Shifts
        // screen.
        withoutCriticalAlerts()
    }

    /**
     * ISO yyyy-MM-dd form of the clock's date, the same text the screen title shows and the
     * backend stores as shiftDate, so one value serves both checks.
     */
    private val today = LocalDate.now().toString()

    private fun replace(label: String, text: String) =
        app.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)

    /**
     * Unlike waitFor, this looks once without waiting, and matches a substring, so a bare name
     * finds the guard's full line.
     */
    private fun shown(text: String) = app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun openShifts() {
        signIn()
        waitFor("Naledi Dube · SUP-1001")
        click("Shifts")
        waitFor("Shifts for $today")
    }

    @Test
    fun listsTheShiftsOfTheChosenDate() {
        openShifts()
        waitFor("Sipho Khumalo (EMP-2001)")
        waitFor("Johan Botha (EMP-2003)")
        assertTrue(!shown("Lerato Mahlangu"))

        // Replacement rather than typing, so the field holds only tomorrow's date and not the
        // default date with text appended.
        replace("Shift date", LocalDate.now().plusDays(1).toString())
        click("Load shifts")
        waitFor("Lerato Mahlangu (EMP-2004)")
        waitFor("Harbour Logistics Depot · 18:00 – 06:00")
        assertTrue(!shown("Sipho Khumalo"))
    }

    @Test
    fun assignChecksRequiredFieldsThenTheBackendHoldsTheShift() {
        openShifts()
        waitFor("Sipho Khumalo (EMP-2001)")
        val before = backend.state.shifts.size

        click("Assign shift")
        waitFor("Site, guard, date, start time, and end time are required.")
        // The validation message appeared without any backend write.
        assertEquals(before, backend.state.shifts.size)

        click("Harbour Logistics Depot")
        click("Lerato Mahlangu")
        type("Start time", "08:00")
        type("End time", "16:00")
        type("Notes", "Covering annual leave")
        click("Assign shift")
        waitFor("assigned to Lerato Mahlangu.")
        waitFor("Lerato Mahlangu (EMP-2004)")

        // single throws if no shift or more than one shift matches, so this also proves the
        // assignment was stored exactly once.
        val shift = backend.state.shifts.single { it.employeeId == "EMP-2004" && it.shiftDate == today }
        assertEquals(before + 1, backend.state.shifts.size)
        assertEquals(listOf("SITE-200", "08:00", "16:00", "Covering annual leave"), listOf(shift.siteCode, shift.startTime, shift.endTime, shift.notes))
        // The shift code is generated by the backend, so the expected confirmation is built from
        // the stored shift.
        waitFor("Shift ${shift.shiftCode} assigned")
    }
}
