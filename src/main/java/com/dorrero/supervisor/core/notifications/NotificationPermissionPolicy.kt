/*
 * Decides whether to show the Android 13+ notification permission prompt, using a private
 * SharedPreferences flag so that the prompt is asked once. Callers check shouldRequestPermission
 * and then call markPermissionAsked after requesting, or the prompt keeps being offered.
 */
package com.dorrero.supervisor.core.notifications

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

class NotificationPermissionPolicy(
    private val context: Context,
) {
    private val preferences =
        context.applicationContext.getSharedPreferences(
            "bravoos_supervisor_notifications",
            Context.MODE_PRIVATE,
        )

    fun shouldRequestPermission(): Boolean {
        // Below Android 13, posting notifications needs no runtime grant, so there is nothing to
        // ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        if (
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return !preferences.getBoolean(KEY_ASKED_NOTIFICATION_PERMISSION, false)
    }

    fun markPermissionAsked() {
        preferences.edit().putBoolean(KEY_ASKED_NOTIFICATION_PERMISSION, true).apply()
    }

    private companion object {
        const val KEY_ASKED_NOTIFICATION_PERMISSION = "asked_notification_permission"
    }
}
