/*
 * Middle layer of the critical alerts response, unwrapping the "critical_alerts" object inside the
 * envelope's data.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class CriticalAlertsDataDto(
    @SerializedName("critical_alerts") val criticalAlerts: CriticalAlertsDto
)
