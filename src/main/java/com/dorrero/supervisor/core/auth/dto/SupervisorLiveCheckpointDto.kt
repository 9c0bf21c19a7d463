/*
 * Gson maps one checkpoint of a live patrol view: its codes, name, sequence, coordinates and
 * verification state, plus any attached patrol exception.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorLiveCheckpointDto(
    @SerializedName("route_checkpoint_code") val routeCheckpointCode: String? = null,
    @SerializedName("checkpoint_code") val checkpointCode: String,
    @SerializedName("checkpoint_name") val checkpointName: String? = null,
    @SerializedName("sequence_number") val sequenceNumber: Int? = null,
    @SerializedName("mandatory") val mandatory: Boolean? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("verified") val verified: Boolean? = null,
    @SerializedName("verification_status") val verificationStatus: String? = null,
    @SerializedName("verified_at") val verifiedAt: String? = null,
    @SerializedName("exception") val exception: SupervisorPatrolExceptionDto? = null,
)
