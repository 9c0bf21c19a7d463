package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * A missing or null patrol_runs key leaves this null, not empty.
 */
data class SupervisorPatrolsDataDto(
    @SerializedName("patrol_runs") val patrolRuns: List<SupervisorLivePatrolDto>? = null
)
