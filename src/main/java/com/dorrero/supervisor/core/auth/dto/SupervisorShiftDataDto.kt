package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * The assigned shift sits under the "shift" key.
 */
data class SupervisorShiftDataDto(
    @SerializedName("shift") val shift: SupervisorShiftDto
)
