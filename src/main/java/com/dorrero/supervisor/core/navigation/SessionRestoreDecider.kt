package com.dorrero.supervisor.core.navigation

/**
 * Picks the destination for a restore result. A restored session is routed by its own flags in
 * the same order as after login: password reset, then forced update, then a disabled app.
 */
object SessionRestoreDecider {
    fun destination(result: SessionRestoreResult): RestoreDestination =
        when (result) {
            is SessionRestoreResult.Restored -> when {
                result.session.passwordResetRequired -> RestoreDestination.PasswordResetRequired
                result.session.policy.forceUpdateRequired -> RestoreDestination.ForceUpdate
                !result.session.policy.supervisorAppEnabled -> RestoreDestination.ModuleDisabled
                else -> RestoreDestination.Home
            }
            SessionRestoreResult.NoStoredTokens,
            SessionRestoreResult.SessionExpired,
            -> RestoreDestination.Login
            SessionRestoreResult.ForceUpdateRequired -> RestoreDestination.ForceUpdate
            SessionRestoreResult.ModuleDisabled -> RestoreDestination.ModuleDisabled
            SessionRestoreResult.NetworkUnavailable -> RestoreDestination.StayOnBootstrap
        }
}
