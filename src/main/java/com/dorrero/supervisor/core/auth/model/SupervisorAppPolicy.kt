/*
 * Holds two app flags, defaulting to enabled with no forced update.
 */
package com.dorrero.supervisor.core.auth.model

data class SupervisorAppPolicy(
    val supervisorAppEnabled: Boolean = true,
    val forceUpdateRequired: Boolean = false,
)
