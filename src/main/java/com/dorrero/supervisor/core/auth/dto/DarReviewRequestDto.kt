/*
 * Holds a supervisor's review of a DAR, sent by Gson under the snake_case keys in each annotation.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * All four fields are required strings, and reviewedAt is plain text, so the caller sets its
 * format.
 */
data class DarReviewRequestDto(
    @SerializedName("supervisor_code")
    val supervisorCode: String,
    @SerializedName("review_status")
    val reviewStatus: String,
    @SerializedName("reviewed_at")
    val reviewedAt: String,
    @SerializedName("review_notes")
    val reviewNotes: String
)
