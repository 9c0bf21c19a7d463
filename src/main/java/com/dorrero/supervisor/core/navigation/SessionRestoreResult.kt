package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.model.AuthSession

/**
 * Outcome of a startup or refresh restore. Only Restored carries a session; NetworkUnavailable is
 * the one outcome that keeps the user where they are with a message.
 */
sealed class SessionRestoreResult {
    data class Restored(val session: AuthSession) : SessionRestoreResult()
    object NoStoredTokens : SessionRestoreResult()
    object SessionExpired : SessionRestoreResult()
    object ModuleDisabled : SessionRestoreResult()
    object ForceUpdateRequired : SessionRestoreResult()
    object NetworkUnavailable : SessionRestoreResult()
}
