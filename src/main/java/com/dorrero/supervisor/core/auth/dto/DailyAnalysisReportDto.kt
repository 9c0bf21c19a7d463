/*
 * Holds one daily analysis report, with Gson mapping each snake_case JSON key onto its property
 * and nesting the parsed snapshot content as a DailyAnalysisReportContentDto.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class by reflection, so non-null properties can still end up null when a key is
 * missing, and the null defaults apply only when Kotlin code calls the constructor. Dates and
 * times stay as raw strings.
 */
data class DailyAnalysisReportDto(
    @SerializedName("report_number") val reportNumber: String,
    @SerializedName("site_code") val siteCode: String,
    @SerializedName("site_name") val siteName: String,
    @SerializedName("client_code") val clientCode: String,
    @SerializedName("client_name") val clientName: String,
    @SerializedName("supervisor_code") val supervisorCode: String? = null,
    @SerializedName("supervisor_name") val supervisorName: String? = null,
    @SerializedName("reporting_date") val reportingDate: String,
    @SerializedName("window_start") val windowStart: String,
    @SerializedName("window_end") val windowEnd: String,
    @SerializedName("report_status") val reportStatus: String,
    @SerializedName("snapshot_json") val snapshotJson: DailyAnalysisReportContentDto? = null,
    @SerializedName("supervisor_final_note") val supervisorFinalNote: String? = null,
    @SerializedName("published_by") val publishedBy: String? = null,
    @SerializedName("published_at") val publishedAt: String? = null,
    @SerializedName("acknowledgement_status") val acknowledgementStatus: String? = null,
    @SerializedName("acknowledged_by") val acknowledgedBy: String? = null,
    @SerializedName("acknowledged_at") val acknowledgedAt: String? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
)
