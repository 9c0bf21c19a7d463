/*
 * Posts and cancels high-priority notifications for critical alert pushes. show checks the
 * permission, makes sure the channel exists, builds an intent back to MainActivity carrying the
 * payload fields as extras, and posts. cancel removes the notification. Both get the notification
 * id from the payload's stable key through plan, so a payload with that key cancels what show
 * posted. SOS payloads also get a full-screen intent and an ongoing notification.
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

internal object CriticalAlertNotificationHelper {
    /**
     * Intent action that marks a MainActivity launch as coming from a critical alert notification.
     */
    const val ACTION_CRITICAL_ALERT = "com.dorrero.supervisor.CRITICAL_ALERT_PUSH"
    const val CHANNEL_ID = "bravoos_supervisor_critical_alerts"
    /**
     * Extra keys for the payload fields. A null field is left out rather than put.
     */
    const val EXTRA_TYPE = "type"
    const val EXTRA_INCIDENT_NUMBER = "incident_number"
    const val EXTRA_BREACH_NUMBER = "breach_number"
    const val EXTRA_NOTIFICATION_NUMBER = "notification_number"
    const val EXTRA_PRIORITY = "priority"

    fun ensureChannel(context: Context) {
        // Channels exist only on Android O and later. Earlier versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val channel =
            NotificationChannel(
                CHANNEL_ID,
                "Critical Alerts",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "Supervisor SOS and geofence exit alerts"
                enableVibration(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }

        // Creating a channel whose id already exists leaves that channel in place, so this runs
        // before every show.
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    fun show(
        context: Context,
        payload: CriticalAlertPushPayload,
        title: String?,
        body: String?,
    ) {
        // Without permission on API 33+, the alert is skipped silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        ensureChannel(context)

        val plan = plan(payload)
        // MainActivity rebuilds the payload from these extras, so cancel derives the same id.
        val intent =
            Intent(context, MainActivity::class.java).apply {
                action = ACTION_CRITICAL_ALERT
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                payload.type?.let { putExtra(EXTRA_TYPE, it) }
                payload.incidentNumber?.let { putExtra(EXTRA_INCIDENT_NUMBER, it) }
                payload.breachNumber?.let { putExtra(EXTRA_BREACH_NUMBER, it) }
                payload.notificationNumber?.let { putExtra(EXTRA_NOTIFICATION_NUMBER, it) }
                payload.priority?.let { putExtra(EXTRA_PRIORITY, it) }
            }

        // The per-alert request code with FLAG_UPDATE_CURRENT keeps alerts' PendingIntents apart
        // and refreshes the extras when the same alert returns. Targeting Android 12 and later
        // requires a mutability flag such as FLAG_IMMUTABLE.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                plan.requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

        // The title falls back from a non-blank title argument, to the payload title, to fixed
        // text chosen by whether the alert is an SOS. The body falls back the same way to a fixed
        // prompt.
        val builder =
            NotificationCompat.Builder(context, plan.channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(
                    title?.takeIf { it.isNotBlank() }
                        ?: payload.notificationTitle ?: if (payload.isSosEmergency) "SOS Emergency" else "Critical Alert",
                )
                .setContentText(
                    body?.takeIf { it.isNotBlank() }
                        ?: payload.notificationBody ?: "Open BravoOs Supervisor to respond to this alert.",
                )
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setOngoing(plan.isOngoing)
                .setContentIntent(pendingIntent)
        // An SOS opens MainActivity over the lock screen.
        if (plan.useFullScreenIntent) builder.setFullScreenIntent(pendingIntent, true)

        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        NotificationManagerCompat.from(context).notify(plan.notificationId, builder.build())
    }

    fun cancel(context: Context, payload: CriticalAlertPushPayload) {
        // plan is rebuilt here only for its id, so the payload must have the same stable key as
        // the one shown.
        NotificationManagerCompat.from(context).cancel(plan(payload).notificationId)
    }

    // The same stable key always gives the same id, so a repeated push replaces its notification.
    private fun plan(payload: CriticalAlertPushPayload): PatrolNotificationPlan {
        // The stable key's hashCode is both the notification id and the request code. Different
        // keys can still collide on one id.
        val stableId = payload.stableKey.hashCode()
        return PatrolNotificationPlan(
            channelId = CHANNEL_ID,
            notificationId = stableId,
            requestCode = stableId,
            useFullScreenIntent = payload.isSosEmergency,
            isOngoing = payload.isSosEmergency,
        )
    }
}
