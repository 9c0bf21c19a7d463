/*
 * Holds the shifts list, which is null if the JSON lacks that key.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorShiftsDataDto(
    @SerializedName("shifts")
    val shifts: List<SupervisorShiftDto>? = null
)
