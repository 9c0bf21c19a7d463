/*
 * Wraps a response as a success flag beside a required data object.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorShiftEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("data")
    val data: SupervisorShiftDataDto
)
