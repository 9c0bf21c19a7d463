/*
 * Describes one DAR summary as Gson reads it from JSON, with each Kotlin property bound to its
 * snake_case key through SerializedName.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Only darNumber is declared non-nullable; every other field is nullable with a null default.
 * reportContent nests a BootstrapDarContentDto, and submittedAt and createdAt stay raw strings.
 */
data class BootstrapDarSummaryDto(
    @SerializedName("dar_number") val darNumber: String,
    @SerializedName("site_code") val siteCode: String? = null,
    @SerializedName("site_name") val siteName: String? = null,
    @SerializedName("employee_id") val employeeId: String? = null,
    @SerializedName("guard_name") val guardName: String? = null,
    @SerializedName("shift_code") val shiftCode: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("review_status") val reviewStatus: String? = null,
    @SerializedName("entry_count") val entryCount: Int? = null,
    @SerializedName("report_content") val reportContent: BootstrapDarContentDto? = null,
    @SerializedName("submitted_at") val submittedAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
