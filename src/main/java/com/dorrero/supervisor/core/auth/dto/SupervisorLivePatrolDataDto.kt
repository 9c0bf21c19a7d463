/*
 * Gson wrapper that holds the single patrol under "live_patrol".
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorLivePatrolDataDto(
    @SerializedName("live_patrol")
    val livePatrol: SupervisorLivePatrolDto
)
