/*
 * Gson maps the response data object that wraps one incident summary.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorIncidentDataDto(
    @SerializedName("incident") val incident: BootstrapIncidentSummaryDto,
)
