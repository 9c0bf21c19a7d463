/*
 * Turns a parsed patrol push into a notification plan on one fixed channel.
 */
package com.dorrero.supervisor.core.notifications

object PatrolNotificationPolicy {
    const val CHANNEL_ID = "bravoos_supervisor_patrol_alerts"

    fun plan(payload: PatrolPushPayload): PatrolNotificationPlan {
        // The same key gives the same id, so repeats replace one notification.
        val stableId = payload.stableKey.hashCode()
        return PatrolNotificationPlan(
            channelId = CHANNEL_ID,
            notificationId = stableId,
            requestCode = stableId,
        )
    }
}
