/*
 * Splits report incidents into resolved and outstanding lists of untyped maps, either possibly
 * null.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class DailyAnalysisReportIncidentsDto(
    @SerializedName("resolved") val resolved: List<Map<String, Any>>? = null,
    @SerializedName("outstanding") val outstanding: List<Map<String, Any>>? = null,
)
