/*
 * Pairs the success flag with a data object carrying the shifts list.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorShiftsEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("data")
    val data: SupervisorShiftsDataDto
)
