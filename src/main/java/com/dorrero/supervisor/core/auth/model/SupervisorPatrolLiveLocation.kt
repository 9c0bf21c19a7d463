package com.dorrero.supervisor.core.auth.model

/**
 * Localização ao vivo
 */
data class SupervisorPatrolLiveLocation(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Double?,
    val capturedAt: String?
)
