package com.dorrero.supervisor.core.notifications

data class PatrolPushPayload(
    val type: String?,
    val patrolRunNumber: String?,
    val notificationNumber: String?,
    val priority: String?,
    val notificationTitle: String? = null,
    val notificationBody: String? = null,
) {
    val isPatrolAlert: Boolean
        get() = type == "patrol_overdue" && !patrolRunNumber.isNullOrBlank()

    /**
     * Falls back from run number to notification number to type, so pushes lacking both numbers
     * dedupe together by type.
     */
    val stableKey: String
        get() = patrolRunNumber.takeUnless { it.isNullOrBlank() }
            ?: notificationNumber.takeUnless { it.isNullOrBlank() }
            ?: type.orEmpty()
}
