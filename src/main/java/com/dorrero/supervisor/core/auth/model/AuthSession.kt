/*
 * Bundles a signed-in supervisor's identity, dashboard, sites, guards, alerts, incidents, reports,
 * coverage, branding, enabled modules and app policy into one immutable value.
 */
package com.dorrero.supervisor.core.auth.model

import com.dorrero.supervisor.core.branding.TenantBranding
import com.dorrero.supervisor.core.model.SupervisorCode

/**
 * Only the code, user code, name, status, dashboard, modules and isAuthenticated must be supplied.
 * The lists default to empty, and coverage, branding and policy default to their no-argument
 * instances.
 */
data class AuthSession(
    val supervisorCode: SupervisorCode,
    val userCode: String,
    val fullName: String,
    val status: String,
    val dashboard: SupervisorDashboardSummary,
    val assignedSites: List<AssignedSiteSummary> = emptyList(),
    val activeGuards: List<ActiveGuardSummary> = emptyList(),
    val breachAlerts: List<BreachAlertSummary> = emptyList(),
    val incidents: List<IncidentSummary> = emptyList(),
    val darReports: List<DarSummary> = emptyList(),
    val coverage: SupervisorCoverageSummary = SupervisorCoverageSummary(),
    val branding: TenantBranding = TenantBranding(),
    val modules: EnabledSupervisorModules,
    val policy: SupervisorAppPolicy = SupervisorAppPolicy(),
    val passwordResetRequired: Boolean = false,
    val isAuthenticated: Boolean
)
