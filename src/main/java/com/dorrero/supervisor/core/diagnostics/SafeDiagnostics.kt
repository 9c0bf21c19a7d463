/*
 * Maps configuration and session state to fixed display labels, and only tenantLabel and
 * safeMessage pass their input text through.
 */
package com.dorrero.supervisor.core.diagnostics

object SafeDiagnostics {
    fun presence(value: String?): String = if (value.isNullOrBlank()) "Missing" else "Configured"

    fun sessionLabel(isAuthenticated: Boolean): String = if (isAuthenticated) "Restored" else "Not restored"

    fun bootstrapLabel(isRefreshing: Boolean): String = if (isRefreshing) "Refreshing" else "Ready"

    fun tenantLabel(value: String?): String {
        val trimmed = value?.trim().orEmpty()
        // The trimmed code passes only if it has 3 to 50 uppercase letters, digits, underscores or
        // hyphens; " ab1 " fails on its lowercase letters.
        return if (trimmed.matches(Regex("^[A-Z0-9_-]{3,50}$"))) trimmed else "Not configured"
    }

    fun safeMessage(message: String?): String = message?.takeIf { it.isNotBlank() } ?: "None"
}
