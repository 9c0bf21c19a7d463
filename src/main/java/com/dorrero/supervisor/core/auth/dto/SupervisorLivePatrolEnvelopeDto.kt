/*
 * Top-level response: a success flag plus the wrapper that holds the live patrol.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorLivePatrolEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: SupervisorLivePatrolDataDto
)
