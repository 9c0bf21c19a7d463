/*
 * Wraps a bootstrap response: a success flag and its data payload.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class BootstrapEnvelopeDto(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: BootstrapDataDto
)
