/*
 * Decides whether a critical-alert sync may start: only for an authenticated session needing no
 * password reset, while the app is foreground and no request is pending.
 */
package com.dorrero.supervisor.core.alerts

import com.dorrero.supervisor.core.auth.model.AuthSession

object CriticalAlertSyncPolicy {
    const val FOREGROUND_SYNC_INTERVAL_MILLIS: Long = 7_000L

    fun shouldSync(
        session: AuthSession?,
        isAppForeground: Boolean,
        isRequestInFlight: Boolean,
    ): Boolean =
        session != null &&
            session.isAuthenticated &&
            !session.passwordResetRequired &&
            isAppForeground &&
            !isRequestInFlight
}
