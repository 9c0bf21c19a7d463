/*
 * Wraps a report response: a success flag beside its data payload.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class DailyAnalysisReportEnvelopeDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: DailyAnalysisReportDataDto,
)
