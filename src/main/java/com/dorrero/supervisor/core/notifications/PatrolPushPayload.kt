/*
 * Models the data fields of a patrol push and parses them from a string map. Each value is
 * trimmed, and blank ones become null.
 */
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
        get() = type == PATROL_OVERDUE_TYPE && !patrolRunNumber.isNullOrBlank()

    /**
     * This key is used for dedup and notification ids: the run number, else the notification
     * number, else the type.
     */
    val stableKey: String
        get() = patrolRunNumber.takeUnless { it.isNullOrBlank() }
            ?: notificationNumber.takeUnless { it.isNullOrBlank() }
            ?: type.orEmpty()
}

private const val PATROL_OVERDUE_TYPE = "patrol_overdue"

fun parsePatrolPushPayload(data: Map<String, String>): PatrolPushPayload {
    // The type is trimmed first because the run-number fallback below compares it.
    val type = data["type"]?.trim().takeUnless { it.isNullOrBlank() }
    return PatrolPushPayload(
        type = type,
        // Overdue alerts may carry the run number as the related entity code instead.
        patrolRunNumber = data["patrol_run_number"]?.trim().takeUnless { it.isNullOrBlank() }
            ?: data["related_entity_code"]?.trim().takeIf { type == PATROL_OVERDUE_TYPE }.takeUnless { it.isNullOrBlank() },
        notificationNumber = data["notification_number"]?.trim().takeUnless { it.isNullOrBlank() },
        priority = data["priority"]?.trim().takeUnless { it.isNullOrBlank() },
        notificationTitle = data["notification_title"]?.trim().takeUnless { it.isNullOrBlank() },
        notificationBody = data["notification_body"]?.trim().takeUnless { it.isNullOrBlank() },
    )
}
