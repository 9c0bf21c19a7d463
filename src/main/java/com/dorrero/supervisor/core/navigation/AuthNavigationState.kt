package com.dorrero.supervisor.core.navigation

import com.dorrero.supervisor.core.auth.model.AuthSession

/**
 * The navigation host's view of the session. It starts loading with no session until the first
 * restore finishes; restoreResult is the last restore, login or refresh outcome.
 */
data class AuthNavigationState(
    val isLoading: Boolean = true,
    val session: AuthSession? = null,
    val restoreResult: SessionRestoreResult? = null,
) {
    val isAuthenticated: Boolean
        get() = session?.isAuthenticated == true
}
