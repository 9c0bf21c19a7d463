/*
 * Gson model for the data object that carries a report under the "report" key.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class DailyAnalysisReportDataDto(
    @SerializedName("report") val report: DailyAnalysisReportDto
)
