/*
 * Response envelope for the patrols list: a success flag, plus data that holds the patrol runs.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorPatrolsEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: SupervisorPatrolsDataDto
)
