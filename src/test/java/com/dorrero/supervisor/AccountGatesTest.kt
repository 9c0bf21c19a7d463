/*
 * Robolectric UI tests that sign in against a stub backend and change its state to trigger each
 * account gate: a required password change, a disabled module, and optional and forced updates.
 * Each test checks both what the screen shows and what the backend state holds afterwards, and the
 * update cases check the view intent that was started through the Robolectric application shadow.
 */
package com.dorrero.supervisor

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dorrero.supervisor.stubs.StubDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Password reset required, module disabled, optional and forced updates. */
class AccountGatesTest : SupervisorAppTest() {
    /**
     * Runs in the constructor, so it applies before each test method, since JUnit creates a new
     * instance for every test.
     */
    init {
        withoutCriticalAlerts()
    }

    /**
     * single() requires exactly one app version in the backend state; all the update checks
     * compare against this URL.
     */
    private val updateUrl = backend.state.appVersions.single().updateUrl

    /** Clicks in place, on screens and dialogs that do not scroll. */
    private fun press(text: String) = app.onNode(hasText(text)).performClick()

    /**
     * Takes the next started activity from the application shadow, so each call consumes one start
     * and a second call checks a new one.
     */
    private fun assertUpdatePageOpened() {
        val opened = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(updateUrl, opened.dataString)
    }

    // Each case signs in once: a second sign-in in the same run refreshes the session as a return
    // to the foreground does, and that refresh opens a fresh reset screen.
    @Test
    fun passwordResetBackToLoginSignsOut() {
        // Adds an active device for this supervisor so the test can watch sign-out make it
        // inactive.
        backend.state.devices.add(StubDevice(pushToken = "fcm-token-t3", supervisorCode = "SUP-1002", active = true))
        signIn("SUP-1002", "Welcome!2025")
        waitFor("Password change required")
        click("Back to login")
        waitFor("Supervisor Code")
        // Signing out runs in the background, so the test waits up to 60 seconds for the backend
        // to mark the device inactive.
        app.waitUntil(60_000) { !backend.state.devices.single().active }
        // Leaving the reset screen does not change the password, so the backend still requires the
        // reset.
        assertTrue(backend.state.supervisor("SUP-1002").passwordResetRequired)
    }

    @Test
    fun passwordResetChangesPasswordToHome() {
        signIn("SUP-1002", "Welcome!2025")
        waitFor("Password change required")
        type("Current password", "Welcome!2025")
        type("New password", "Renewed!2026")
        click("Change password")
        // Reaching the home line with the supervisor's name and code shows the change led straight
        // on to the home screen.
        waitFor("Pieter van Wyk · SUP-1002")
        val supervisor = backend.state.supervisor("SUP-1002")
        // The backend must now hold the new password and no longer require a reset.
        assertEquals("Renewed!2026", supervisor.password)
        assertFalse(supervisor.passwordResetRequired)
    }

    @Test
    fun disabledModuleShowsItsScreenAndLeadsBackToLogin() {
        // Waits for the login screen before switching the module off, so the switch is in place
        // before the sign-in.
        waitFor("Sign in")
        backend.state.tenants.single().supervisorAppEnabled = false
        signIn()
        waitFor("The Supervisor App is not enabled for this tenant or role. Please contact your administrator.")
        // A session still exists for the signed-in supervisor, so the disabled module blocks the
        // app but not the sign-in itself.
        assertTrue(backend.state.sessions.any { it.supervisorCode == "SUP-1001" })
        press("Back to login")
        waitFor("Supervisor Code")
    }

    @Test
    fun optionalUpdateOpensAndDismissesThenForcedUpdateBlocks() {
        waitFor("Sign in")
        val version = backend.state.appVersions.single()
        // Latest version one above the build makes the update optional, so the dialog offers
        // Later.
        version.latestVersionCode = BuildConfig.VERSION_CODE + 1
        signIn()
        waitFor("Update available")
        waitFor("A new BravoOs Supervisor version (${BuildConfig.VERSION_CODE + 1}) is available.")
        press("Update")
        assertUpdatePageOpened()
        press("Later")
        // Waits until no dialog is left before checking the home screen behind it.
        app.waitUntil { app.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        waitFor("Naledi Dube · SUP-1001")

        // Raising the minimum to one above the build turns the update into a forced one after the
        // next refresh.
        version.minimumVersionCode = BuildConfig.VERSION_CODE + 1
        click("Refresh")
        waitFor("Update required")
        waitFor(updateUrl!!)
        // The optional update dialog must not come back together with the forced one.
        assertTrue(app.onAllNodes(hasText("Update available")).fetchSemanticsNodes().isEmpty())
        press("Update")
        assertUpdatePageOpened()
    }
}
