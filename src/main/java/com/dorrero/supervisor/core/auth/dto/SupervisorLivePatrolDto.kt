/*
 * Gson model of one live patrol run: its status, route, guard, site, scheduled and actual times,
 * progress, latest location, checkpoints and linked incidents. Times stay as unparsed strings, and
 * only the run number has no default; every other field is nullable, so each nested object and
 * list needs a null check before use.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorLivePatrolDto(
    @SerializedName("run_number")
    val runNumber: String,
    @SerializedName("run_status")
    val runStatus: String? = null,
    @SerializedName("route")
    val route: SupervisorLiveRouteDto? = null,
    @SerializedName("guard")
    val guard: SupervisorLiveGuardDto? = null,
    @SerializedName("site")
    val site: SupervisorLiveSiteDto? = null,
    @SerializedName("scheduled_start_time")
    val scheduledStartTime: String? = null,
    @SerializedName("scheduled_end_time")
    val scheduledEndTime: String? = null,
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null,
    @SerializedName("completion_percentage")
    val completionPercentage: Int? = null,
    @SerializedName("latest_location")
    val latestLocation: SupervisorLiveLocationDto? = null,
    @SerializedName("location_freshness")
    val locationFreshness: String? = null,
    @SerializedName("is_live")
    val isLive: Boolean? = null,
    @SerializedName("checkpoints")
    val checkpoints: List<SupervisorLiveCheckpointDto>? = null,
    @SerializedName("linked_incidents")
    val linkedIncidents: List<SupervisorPatrolLinkedIncidentDto>? = null
)
