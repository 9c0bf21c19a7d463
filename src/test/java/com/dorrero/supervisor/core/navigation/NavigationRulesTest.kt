/*
 * Checks where a restored session or a failed restore routes the app, and when an optional update
 * is offered. restored() wraps one fixed authenticated session and varies only the password-reset,
 * forced-update and app-enabled flags, so each assertion shows which flag wins.
 */
package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.model.AuthSession
import com.dorrero.supervisor.core.auth.model.EnabledSupervisorModules
import com.dorrero.supervisor.core.auth.model.SupervisorAppPolicy
import com.dorrero.supervisor.core.auth.model.SupervisorDashboardSummary
import com.dorrero.supervisor.core.model.SupervisorCode
import com.dorrero.supervisor.core.update.AppVersionPolicy
import com.dorrero.supervisor.core.update.AppVersionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationRulesTest {

    private fun restored(passwordResetRequired: Boolean = false, forceUpdate: Boolean = false, appEnabled: Boolean = true) =
        SessionRestoreDecider.destination(
            SessionRestoreResult.Restored(
                AuthSession(
                    supervisorCode = SupervisorCode("SUP-1"),
                    userCode = "SUP-1",
                    fullName = "Sam Supervisor",
                    status = "active",
                    dashboard = SupervisorDashboardSummary(),
                    modules = EnabledSupervisorModules(),
                    policy = SupervisorAppPolicy(supervisorAppEnabled = appEnabled, forceUpdateRequired = forceUpdate),
                    passwordResetRequired = passwordResetRequired,
                    isAuthenticated = true,
                ),
            ),
        )

    @Test
    fun restoredSessionRoutesByResetThenForcedUpdateThenDisabledApp() {
        assertEquals(RestoreDestination.Home, restored())
        // With all three flags set the reset screen still wins, so reset outranks forced update,
        // which in turn outranks a disabled app on the next line.
        assertEquals(
            RestoreDestination.PasswordResetRequired,
            restored(passwordResetRequired = true, forceUpdate = true, appEnabled = false),
        )
        assertEquals(RestoreDestination.ForceUpdate, restored(forceUpdate = true, appEnabled = false))
        assertEquals(RestoreDestination.ModuleDisabled, restored(appEnabled = false))
    }

    @Test
    fun failedRestoreRoutesToLoginOrItsScreenOrStaysOnNetworkFailure() {
        assertEquals(RestoreDestination.Login, SessionRestoreDecider.destination(SessionRestoreResult.SessionExpired))
        assertEquals(
            RestoreDestination.ForceUpdate,
            SessionRestoreDecider.destination(SessionRestoreResult.ForceUpdateRequired),
        )
        assertEquals(
            RestoreDestination.ModuleDisabled,
            SessionRestoreDecider.destination(SessionRestoreResult.ModuleDisabled),
        )
        // A network failure keeps the bootstrap screen instead of going to Login, as an expired
        // session does.
        assertEquals(
            RestoreDestination.StayOnBootstrap,
            SessionRestoreDecider.destination(SessionRestoreResult.NetworkUnavailable),
        )
    }

    @Test
    fun optionalUpdateIsOfferedUntilItsLatestVersionIsDismissed() {
        val optional = AppVersionState(
            installedVersionCode = 10,
            latestVersionCode = 12,
            updateAvailable = true,
            updateRequired = false,
            updateUrl = "https://example.invalid/app",
        )
        // Dismissing 11 does not hide the latest version 12; only dismissing 12 does. A required
        // update, or no update at all, never shows the optional prompt, whatever was dismissed.
        assertTrue(AppVersionPolicy.shouldShowOptionalUpdate(optional, dismissedVersionCode = 11))
        assertFalse(AppVersionPolicy.shouldShowOptionalUpdate(optional, dismissedVersionCode = 12))
        assertFalse(AppVersionPolicy.shouldShowOptionalUpdate(optional.copy(updateRequired = true), null))
        assertFalse(AppVersionPolicy.shouldShowOptionalUpdate(optional.copy(updateAvailable = false), null))
    }
}
