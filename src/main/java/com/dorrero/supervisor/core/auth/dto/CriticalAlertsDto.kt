/*
 * Breach alerts, incident summaries and a sync timestamp kept as a string; a list missing from the
 * JSON stays null rather than empty, so callers handle null and empty separately.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class CriticalAlertsDto(
    @SerializedName("breach_alerts") val breachAlerts: List<BootstrapBreachAlertDto>? = null,
    @SerializedName("incidents") val incidents: List<BootstrapIncidentSummaryDto>? = null,
    @SerializedName("synced_at") val syncedAt: String? = null
)
