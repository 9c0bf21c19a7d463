package com.dorrero.supervisor.core.auth.model

/**
 * Checkpoint ao vivo
 */
data class SupervisorPatrolLiveCheckpoint(
    val routeCheckpointCode: String?,
    val checkpointCode: String,
    val checkpointName: String?,
    val sequenceNumber: Int,
    val mandatory: Boolean,
    val latitude: Double?,
    val longitude: Double?,
    val verified: Boolean,
    val verificationStatus: String,
    val verifiedAt: String?,
    val exception: SupervisorPatrolException?
)
