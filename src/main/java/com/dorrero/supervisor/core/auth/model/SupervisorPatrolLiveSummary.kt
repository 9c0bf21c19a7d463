/*
 * Holds one patrol run's state for live supervisor monitoring, pairing scheduled with actual start
 * and end times and carrying the latest location with its freshness label.
 */
package com.dorrero.supervisor.core.auth.model

/**
 * Checkpoints and linked incidents default to empty lists, so callers may omit them.
 */
data class SupervisorPatrolLiveSummary(
    val runNumber: String,
    val runStatus: String,
    val routeCode: String?,
    val routeName: String?,
    val employeeId: String?,
    val guardName: String?,
    val supervisorCode: String?,
    val siteCode: String?,
    val siteName: String?,
    val siteTimezone: String?,
    val scheduledStartTime: String?,
    val scheduledEndTime: String?,
    val startTime: String?,
    val endTime: String?,
    val completionPercentage: Int,
    val latestLocation: SupervisorPatrolLiveLocation?,
    val locationFreshness: String,
    val isLive: Boolean,
    val checkpoints: List<SupervisorPatrolLiveCheckpoint> = emptyList(),
    val linkedIncidents: List<SupervisorPatrolLinkedIncident> = emptyList()
)
