/*
 * Carries four dashboard counts that Gson decodes from snake_case JSON keys.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Each count is a nullable Int defaulting to null, so an absent count stays distinct from zero.
 */
data class BootstrapDashboardDto(
    @SerializedName("assigned_sites_count") val assignedSitesCount: Int? = null,
    @SerializedName("active_guards_count") val activeGuardsCount: Int? = null,
    @SerializedName("open_incidents_count") val openIncidentsCount: Int? = null,
    @SerializedName("breach_alerts_count") val breachAlertsCount: Int? = null
)
