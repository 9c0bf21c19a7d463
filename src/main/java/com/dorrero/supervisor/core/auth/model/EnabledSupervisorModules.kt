/*
 * Five module on-off flags; any flag not passed defaults to true.
 */
package com.dorrero.supervisor.core.auth.model

data class EnabledSupervisorModules(
    val attendance: Boolean = true,
    val breaches: Boolean = true,
    val dar: Boolean = true,
    val incidents: Boolean = true,
    val patrol: Boolean = true
)
