package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * The DAR sits under the "dar" key, in the same shape as the bootstrap DAR summaries.
 */
data class SupervisorDarDataDto(
    @SerializedName("dar") val dar: BootstrapDarSummaryDto
)
