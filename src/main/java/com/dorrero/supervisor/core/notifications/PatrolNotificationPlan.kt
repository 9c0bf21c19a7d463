/*
 * Settings for showing one patrol alert: channel, ids and display flags.
 */
package com.dorrero.supervisor.core.notifications

data class PatrolNotificationPlan(
    val channelId: String,
    val notificationId: Int,
    val requestCode: Int,
    val useFullScreenIntent: Boolean = false,
    val isOngoing: Boolean = false,
)
