/*
 * Covers launch routing with and without a stored session, sign-in checks, and the one-time
 * notification permission request. Sessions are counted in the stub backend, where one with a
 * non-empty refresh token stands for a live sign-in. Comparing refresh tokens before and after a
 * step shows whether a refresh ran. The network-failure test stops the backend, launches again,
 * then restarts the backend and retries, checking that the stored session survives the failed
 * bootstrap.
 */
package com.dorrero.supervisor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Launch routing, sign-in, and the notification permission prompt. */
class LaunchAndSignInTest : SupervisorAppTest() {
    init {
        withoutCriticalAlerts()
    }

    private val home = "Naledi Dube · SUP-1001"

    /** One per sign-in: a refresh uses up its session's refresh token and hands on a new session. */
    private fun liveSessions() = backend.state.sessions.filter { it.supervisorCode == "SUP-1001" && it.refreshToken.isNotEmpty() }

    /**
     * single() fails when the supervisor has zero or several live sessions.
     */
    private fun refreshToken() = liveSessions().single().refreshToken

    @Test
    fun launchWithoutSessionShowsLogin() {
        waitFor("Supervisor Code")
        // No sign-in happened, so the backend holds no session at all.
        assertTrue(backend.state.sessions.isEmpty())
    }

    @Test
    fun networkFailureAtLaunchKeepsBootstrapWithRetry() {
        signIn()
        waitFor(home)
        val firstRefreshToken = refreshToken()
        // The first scenario is closed before the backend stops, leaving the stored session for
        // the next launch.
        app.activityRule.scenario.close()
        backend.stop()

        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Unable to connect to BravoOs. Please check your internet connection and try again.")
            waitFor("Continue to login")
            // The failed launch did not use the refresh token, so it is unchanged.
            assertEquals(firstRefreshToken, refreshToken())
            // Restarted inside the launch so Retry meets a working backend.
            backend.start()
            // The bootstrap screen does not scroll, so its buttons are clicked in place.
            app.onNode(hasText("Retry")).performClick()
            waitFor("Supervisor workspace is ready for secure access.")
            app.onNode(hasText("Continue Securely")).performClick()
            waitFor(home)
        }
        // The successful retry refreshed the session, handing on a new token.
        assertNotEquals(firstRefreshToken, refreshToken())
    }

    @Test
    fun signInChecksEmptyFieldsAndWrongPasswordThenOpensHome() {
        waitFor("Sign in")
        click("Sign in")
        // With both fields empty the screen shows this message.
        waitFor("Enter your Supervisor Code and password.")

        type("Supervisor Code", "SUP-1001")
        type("Password", "Patrol!2024")
        click("Sign in")
        waitFor("Invalid Supervisor Code or password.")
        // The wrong password created no session.
        assertTrue(backend.state.sessions.isEmpty())

        // performTextReplacement replaces the wrong password instead of appending to it.
        app.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement("Patrol!2025")
        click("Sign in")
        waitFor(home)
        waitFor("Assigned sites: 2")
        assertEquals(1, liveSessions().size)
    }

    @Test
    fun notificationPermissionIsAskedOnceAfterSignIn() {
        signIn()
        waitFor(home)
        // The request comes after Home shows, hence the wait.
        app.waitUntil(60_000) { shadowOf(app.activity).lastRequestedPermission != null }
        val request = shadowOf(app.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // The user denies it.
        app.activityRule.scenario.onActivity {
            // The deprecated callback is called directly to feed back a denial.
            @Suppress("DEPRECATION")
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        val preferences = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("bravoos_supervisor_notifications", Context.MODE_PRIVATE)
        // The flag in this preferences file records that the request was made; the wait ends once
        // it is set.
        app.waitUntil { preferences.getBoolean("asked_notification_permission", false) }

        click("Sign out")
        signIn()
        waitFor(home)
        app.waitForIdle()
        // assertSame shows no new request after signing in again: the last requested permission is
        // still the first one.
        assertSame(request, shadowOf(app.activity).lastRequestedPermission)
        // Two live sessions remain, since the second sign-in adds one without removing the first.
        assertEquals(2, liveSessions().size)
    }
}
