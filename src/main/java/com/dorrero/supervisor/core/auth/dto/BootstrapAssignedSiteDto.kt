/*
 * Gson model of one site assigned in the bootstrap response. Only siteCode is required, and each
 * other field is null when its key is absent.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapAssignedSiteDto(
    @SerializedName("site_code") val siteCode: String,
    @SerializedName("site_name") val siteName: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("coverage_status") val coverageStatus: String? = null,
    @SerializedName("active_guards_count") val activeGuardsCount: Int? = null
)
