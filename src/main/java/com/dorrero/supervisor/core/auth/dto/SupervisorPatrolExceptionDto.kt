package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this without calling the constructor, so absent keys stay null even in the non-null
 * fields.
 */
data class SupervisorPatrolExceptionDto(
    @SerializedName("exception_number") val exceptionNumber: String,
    @SerializedName("status") val status: String,
    @SerializedName("reason") val reason: String,
    @SerializedName("reason_note") val reasonNote: String? = null,
    @SerializedName("submitted_at") val submittedAt: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("accuracy_meters") val accuracyMeters: Double? = null,
    @SerializedName("reviewed_by") val reviewedBy: String? = null,
    @SerializedName("reviewed_at") val reviewedAt: String? = null,
    @SerializedName("supervisor_note") val supervisorNote: String? = null
)
