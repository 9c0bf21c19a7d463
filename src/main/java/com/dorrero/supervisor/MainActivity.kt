/*
 * Handles the intents that open or reuse this activity, dispatching on the intent action. On
 * create and on each new intent it first sets lock-screen presentation, then runs the critical
 * alert handler and then the patrol handler. Critical alert extras are gathered into a string map
 * and parsed, the matching notification is cancelled and the payload is passed to
 * CriticalAlertPushSignals. Patrol extras become a PatrolPushPayload that goes to
 * SupervisorPatrolPushSignals in the same way. onCreate then sets the Compose content.
 */
package com.dorrero.supervisor

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dorrero.supervisor.core.notifications.CriticalAlertNotificationHelper
import com.dorrero.supervisor.core.notifications.CriticalAlertPushSignals
import com.dorrero.supervisor.core.notifications.PatrolNotificationHelper
import com.dorrero.supervisor.core.notifications.PatrolPushPayload
import com.dorrero.supervisor.core.notifications.SupervisorPatrolPushSignals
import com.dorrero.supervisor.core.notifications.parseCriticalAlertPushPayload
import com.dorrero.supervisor.ui.DorreRoSupervisorApp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureCriticalAlertPresentation(intent)
        handleCriticalAlertIntent(intent)
        handlePatrolIntent(intent)
        setContent {
            DorreRoSupervisorApp()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so that later reads of the activity's intent return it rather than
        // the one that first started the activity.
        setIntent(intent)
        // Re-run for every new intent, so an activity that is already open can be moved onto or
        // off the lock screen.
        configureCriticalAlertPresentation(intent)
        handleCriticalAlertIntent(intent)
        handlePatrolIntent(intent)
    }

    private fun handleCriticalAlertIntent(intent: Intent?) {
        if (intent?.action != CriticalAlertNotificationHelper.ACTION_CRITICAL_ALERT) {
            return
        }
        // Missing extras are passed as empty strings, because the map holds only non-null values.
        val payload = parseCriticalAlertPushPayload(
            mapOf(
                "type" to (intent.getStringExtra("type") ?: ""),
                "incident_number" to (intent.getStringExtra("incident_number") ?: ""),
                "breach_number" to (intent.getStringExtra("breach_number") ?: ""),
                "notification_number" to (intent.getStringExtra("notification_number") ?: ""),
                "priority" to (intent.getStringExtra("priority") ?: "")
            )
        )
        CriticalAlertNotificationHelper.cancel(this, payload)
        CriticalAlertPushSignals.notify(payload)
    }

    private fun configureCriticalAlertPresentation(intent: Intent?) {
        // A null intent or any other action leaves the payload null, which turns lock-screen
        // presentation off.
        val payload = intent?.takeIf {
            it.action == CriticalAlertNotificationHelper.ACTION_CRITICAL_ALERT
        }?.let {
            parseCriticalAlertPushPayload(
                mapOf(
                    "type" to (it.getStringExtra("type") ?: ""),
                    "incident_number" to (it.getStringExtra("incident_number") ?: ""),
                    "priority" to (it.getStringExtra("priority") ?: "")
                )
            )
        }
        // Only an SOS emergency is shown over the lock screen; for example, a non-SOS critical
        // alert gives false.
        val shouldPresentOverLockscreen = payload?.isSosEmergency == true
        // From API 27 both setters receive the computed value, so a later intent can switch them
        // off again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(shouldPresentOverLockscreen)
            setTurnScreenOn(shouldPresentOverLockscreen)
        } else if (shouldPresentOverLockscreen) {
            // Before API 27 window flags are added instead, and only when the value is true; this
            // path also keeps the screen on.
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
    }

    private fun handlePatrolIntent(intent: Intent?) {
        if (intent?.action != PatrolNotificationHelper.ACTION_PATROL_ALERT) return
        val payload = PatrolPushPayload(
            intent.getStringExtra("type"),
            intent.getStringExtra("patrol_run_number"),
            intent.getStringExtra("notification_number"),
            null,
        )
        // Cancelling is keyed by the run number, so it is skipped when that extra is missing, but
        // the signal is still sent.
        payload.patrolRunNumber?.let { PatrolNotificationHelper.cancel(this, it) }
        SupervisorPatrolPushSignals.notify(payload)
    }
}
