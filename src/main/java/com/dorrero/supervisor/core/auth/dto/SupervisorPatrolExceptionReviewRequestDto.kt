/*
 * Review request body whose one field is the note, sent as supervisor_note.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorPatrolExceptionReviewRequestDto(
    @SerializedName("supervisor_note") val supervisorNote: String
)
