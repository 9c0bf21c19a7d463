/*
 * Carries shift coverage figures from the bootstrap JSON. Every field is nullable and defaults to
 * null, so an absent count stays null rather than zero.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapCoverageDto(
    @SerializedName("current_shift_code") val currentShiftCode: String? = null,
    @SerializedName("current_shift_label") val currentShiftLabel: String? = null,
    @SerializedName("covered_sites_count") val coveredSitesCount: Int? = null,
    @SerializedName("uncovered_sites_count") val uncoveredSitesCount: Int? = null,
    @SerializedName("active_assignments_count") val activeAssignmentsCount: Int? = null
)
