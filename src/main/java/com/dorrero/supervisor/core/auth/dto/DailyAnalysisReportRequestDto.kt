/*
 * Carries one site's daily analysis report for a reporting date, serialized by Gson under the
 * snake_case keys in its annotations.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Only site code and date are required; the final note and the nested snapshot default to null.
 */
data class DailyAnalysisReportRequestDto(
    @SerializedName("site_code")
    val siteCode: String,

    @SerializedName("reporting_date")
    val reportingDate: String,

    @SerializedName("supervisor_final_note")
    val supervisorFinalNote: String? = null,

    @SerializedName("snapshot_json")
    val snapshotJson: DailyAnalysisReportContentDto? = null
)
