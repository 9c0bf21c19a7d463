/*
 * Defines the fixed user-facing texts for sign-in, tenant, module, update and backend failures,
 * and gathers all eight of them in one set.
 */
package com.dorrero.supervisor.core.auth.model

object AuthUserMessages {
    const val InvalidCredentials = "Invalid Supervisor Code or password."
    const val NetworkUnavailable =
        "Unable to connect to BravoOs. Please check your internet connection and try again."
    /**
     * Differs from InvalidCredentials: here the sign-in succeeded and only the profile load
     * failed.
     */
    const val BootstrapUnavailable =
        "Login successful, but supervisor profile could not be loaded. Please try again or contact your administrator."
    const val TenantUnavailable =
        "BravoOs tenant could not be verified. Please check tenant configuration and try again."
    const val ModuleDisabled =
        "The Supervisor App is not enabled for this tenant or role. Please contact your administrator."
    const val ForceUpdateRequired = "A BravoOs Supervisor App update is required before you can continue."
    const val NetworkNotConfigured = "BravoOs backend is not configured for this build."
    const val BackendWorkflowUnavailable =
        "BravoOs could not complete this workflow. Please try again or contact your administrator."

    /**
     * Each constant above appears here exactly once. A new message constant must also be added
     * here, or this set will not contain it.
     */
    val safeMessages = setOf(
        InvalidCredentials,
        NetworkUnavailable,
        BootstrapUnavailable,
        TenantUnavailable,
        ModuleDisabled,
        ForceUpdateRequired,
        NetworkNotConfigured,
        BackendWorkflowUnavailable
    )
}
