/*
 * Checks when NotificationPermissionPolicy asks for POST_NOTIFICATIONS under Robolectric: once
 * only, never when it is already granted, and never below API 33. The asked flag is stored with
 * the application, so fresh instances read it.
 */
package com.dorrero.supervisor.core.notifications

import android.Manifest
import android.app.NotificationManager
import android.os.Build
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NotificationPermissionPolicyTest {

    private val application get() = RuntimeEnvironment.getApplication()

    @Test
    fun permissionIsAskedOnceThenNeverAgain() {
        assertTrue(NotificationPermissionPolicy(application).shouldRequestPermission())
        NotificationPermissionPolicy(application).markPermissionAsked()
        // A new policy reads the stored flag, as after an app restart.
        assertFalse(NotificationPermissionPolicy(application).shouldRequestPermission())
    }

    @Test
    fun grantedPermissionIsNotRequested() {
        // Granted in the shadow application, so ContextCompat reports it as granted before the
        // asked flag is even consulted.
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertFalse(NotificationPermissionPolicy(application).shouldRequestPermission())
    }

    @Test
    fun permissionIsNotRequestedBelowApi33() {
        // Notifications switched off, so ContextCompat reports the permission as denied below 33 too.
        shadowOf(application.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val sdk = Build.VERSION.SDK_INT
        // S_V2 is API 32, the last level without a runtime notification permission; the finally
        // block restores the real value, because the static field outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            assertFalse(NotificationPermissionPolicy(application).shouldRequestPermission())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
