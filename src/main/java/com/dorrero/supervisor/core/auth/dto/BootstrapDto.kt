/*
 * Holds the supervisor bootstrap payload that Gson fills from JSON, mapping each snake_case key
 * through @SerializedName to one field per section of the response.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Only supervisor is non-null; each other section may be missing from the JSON and then stays
 * null, so callers must check for null rather than expect empty lists.
 */
data class BootstrapDto(
    @SerializedName("supervisor")
    val supervisor: BootstrapSupervisorDto,
    @SerializedName("assigned_sites")
    val assignedSites: List<BootstrapAssignedSiteDto>? = null,
    @SerializedName("active_guards")
    val activeGuards: List<BootstrapActiveGuardDto>? = null,
    @SerializedName("breach_alerts")
    val breachAlerts: List<BootstrapBreachAlertDto>? = null,
    @SerializedName("incidents")
    val incidents: List<BootstrapIncidentSummaryDto>? = null,
    @SerializedName("dar_reports")
    val darReports: List<BootstrapDarSummaryDto>? = null,
    @SerializedName("dashboard")
    val dashboard: BootstrapDashboardDto? = null,
    @SerializedName("coverage")
    val coverage: BootstrapCoverageDto? = null,
    @SerializedName("branding")
    val branding: BootstrapBrandingDto? = null,
    @SerializedName("modules")
    val modules: BootstrapModulesDto? = null,
    @SerializedName("policy")
    val policy: BootstrapPolicyDto? = null
)
