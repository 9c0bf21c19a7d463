package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Only success is mapped; Gson skips any other response keys.
 */
data class MutationEnvelopeDto(
    @SerializedName("success") val success: Boolean
)
