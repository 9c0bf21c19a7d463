/*
 * Gson maps a live position fix: coordinates, accuracy in meters and capture time.
 */
package com.dorrero.supervisor.core.auth.dto

import com.google.gson.annotations.SerializedName

data class SupervisorLiveLocationDto(
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("accuracy_meters") val accuracyMeters: Double? = null,
    @SerializedName("captured_at") val capturedAt: String? = null,
)
