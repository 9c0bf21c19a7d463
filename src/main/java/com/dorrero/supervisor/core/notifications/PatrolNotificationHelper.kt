/*
 * Posts and cancels patrol-overdue notifications whose tap opens MainActivity with the patrol run
 * details. The show method checks the runtime permission and creates the high-importance channel.
 * It then takes the channel, request code and notification id from PatrolNotificationPolicy before
 * building the notification. The cancel method rebuilds an overdue payload for a run number so it
 * can get the notification id through the same policy.
 */
package com.dorrero.supervisor.core.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.dorrero.supervisor.MainActivity
import com.dorrero.supervisor.R

object PatrolNotificationHelper {
    /**
     * MainActivity can use this action and these extras to recognise a patrol-alert tap; payload
     * fields that are null are simply not added.
     */
    const val ACTION_PATROL_ALERT = "com.dorrero.supervisor.PATROL_ALERT_PUSH"
    const val EXTRA_TYPE = "type"
    const val EXTRA_PATROL_RUN_NUMBER = "patrol_run_number"
    const val EXTRA_NOTIFICATION_NUMBER = "notification_number"

    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val channel =
            NotificationChannel(
                PatrolNotificationPolicy.CHANNEL_ID,
                "Patrol Alerts",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "Supervisor patrol overdue alerts"
                enableVibration(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }

        // Creating a channel that already exists is harmless and keeps user-changed settings, so
        // show can call this every time.
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    fun show(
        context: Context,
        payload: PatrolPushPayload,
        title: String?,
        body: String?,
    ) {
        // Without POST_NOTIFICATIONS on Android 13+, the alert is skipped silently instead of
        // posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        ensureChannel(context)

        val plan = PatrolNotificationPolicy.plan(payload)
        val intent =
            Intent(context, MainActivity::class.java).apply {
                action = ACTION_PATROL_ALERT
                // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity and hands it
                // the intent instead of stacking a new copy.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                payload.type?.let { putExtra(EXTRA_TYPE, it) }
                payload.patrolRunNumber?.let { putExtra(EXTRA_PATROL_RUN_NUMBER, it) }
                payload.notificationNumber?.let { putExtra(EXTRA_NOTIFICATION_NUMBER, it) }
            }

        val pendingIntent =
            PendingIntent.getActivity(
                context,
                plan.requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

        val notification =
            NotificationCompat.Builder(context, plan.channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title?.takeIf { it.isNotBlank() } ?: payload.notificationTitle ?: "Patrol Overdue")
                .setContentText(
                    body?.takeIf { it.isNotBlank() }
                        ?: payload.notificationBody ?: "Open BravoOs Supervisor for the latest patrol status.",
                )
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()

        // Posting with the same notificationId replaces the earlier notification instead of adding
        // a second one.
        NotificationManagerCompat.from(context).notify(plan.notificationId, notification)
    }

    fun cancel(context: Context, patrolRunNumber: String) {
        if (patrolRunNumber.isBlank()) return
        // The type is fixed to "patrol_overdue", so a notification shown for another type is
        // removed only if the plan maps it to the same id.
        val payload = PatrolPushPayload("patrol_overdue", patrolRunNumber, null, null)
        NotificationManagerCompat.from(context)
            .cancel(PatrolNotificationPolicy.plan(payload).notificationId)
    }
}
