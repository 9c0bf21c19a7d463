/*
 * Request body that sets a DAR's report status together with notes; both are required strings.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class DarStatusUpdateRequestDto(
    @SerializedName("report_status")
    val reportStatus: String,
    @SerializedName("notes")
    val notes: String
)
