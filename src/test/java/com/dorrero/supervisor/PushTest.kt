/*
 * Plays Firebase Cloud Messaging by calling the app's messaging service directly. It covers a
 * patrol-overdue push with its notification and tap, then a new token and its registration with
 * the stub backend. SupervisorPatrolPushSignals is a process-wide object whose flow replays the
 * last patrol push, so the @After step clears that replay cache by reflection. The init block adds
 * in-progress run PR-7901, which the push names.
 */
package com.dorrero.supervisor

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.dorrero.supervisor.core.notifications.SupervisorFirebaseMessagingService
import com.dorrero.supervisor.core.notifications.SupervisorPatrolPushSignals
import com.dorrero.supervisor.stubs.StubPatrolRun
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Patrol pushes and the push token. */
class PushTest : SupervisorAppTest() {
    init {
        withoutCriticalAlerts()
        backend.state.patrolRuns.add(
            StubPatrolRun(runNumber = "PR-7901", runStatus = "in_progress", routeName = "Warehouse Night Route", employeeId = "EMP-2001", siteCode = "SITE-100"),
        )
    }

    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /**
     * Each call sets up a new service instance, so the duplicate check at the end holds across
     * instances.
     */
    private fun service() = Robolectric.setupService(SupervisorFirebaseMessagingService::class.java)

    // The patrol signal replays its last push to later collectors; other tests in this process start without it.
    @After
    fun forgetPatrolPush() {
        // Reads the private _signals field by name; if it is renamed this throws
        // NoSuchFieldException.
        val signals = SupervisorPatrolPushSignals::class.java.getDeclaredField("_signals").apply { isAccessible = true }
        (signals.get(SupervisorPatrolPushSignals) as MutableSharedFlow<*>).resetReplayCache()
    }

    @Test
    fun patrolPushNotifiesOpensPatrolsAndIsNotShownTwice() {
        // Granted first so the service may post the notification checked below.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signIn()
        waitFor("Sign out")
        val push = RemoteMessage.Builder("fcm")
            .setData(mapOf("type" to "patrol_overdue", "patrol_run_number" to "PR-7901", "notification_number" to "NTF-9801"))
            .build()
        service().onMessageReceived(push)
        val notification = notifications.allNotifications.single()
        assertEquals("Patrol Overdue", shadowOf(notification).contentTitle)
        // The push alone brings up Patrols with the run, before any tap.
        waitFor("Warehouse Night Route")
        app.onNode(hasText("Back")).performClick()
        waitFor("Sign out")
        // Waits for the run to leave the screen, so the later tap is seen opening Patrols again.
        app.waitUntil(15_000) { app.onAllNodes(hasText("Warehouse Night Route")).fetchSemanticsNodes().isEmpty() }
        // Tapping the notification opens Patrols and clears it.
        app.activityRule.scenario.onActivity {
            val launch = it.intent
            // Replays the tap as onNewIntent on the running activity.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, shadowOf(notification.contentIntent).savedIntent)
            // ActivityScenario follows its activity by the launch intent.
            it.intent = launch
        }
        waitFor("Warehouse Night Route")
        // Handling the tap cancelled the notification.
        assertEquals(0, notifications.size())
        // The same push again is dropped.
        service().onMessageReceived(push)
        // The same notification_number is not posted again, even from a new service instance.
        assertEquals(0, notifications.size())
    }

    @Test
    fun newTokenRegistersDeviceAndSignOutUnregistersIt() {
        signIn()
        waitFor("Sign out")
        // Called as if FCM had issued a new token while signed in.
        service().onNewToken("fcm-token-t4")
        // Idling inside the wait lets the registration's work run on the main thread.
        app.waitUntil(15_000) { app.waitForIdle(); backend.state.devices.any { it.pushToken == "fcm-token-t4" && it.active } }
        val device = backend.state.devices.single { it.pushToken == "fcm-token-t4" }
        assertEquals("SUP-1001", device.supervisorCode)
        // The device record carries the build's version code.
        assertEquals(BuildConfig.VERSION_CODE, device.appVersionCode)
        click("Sign out")
        waitFor("Sign in")
        // The same device object turns inactive once sign-out's work runs.
        app.waitUntil(15_000) { app.waitForIdle(); !device.active }
    }
}
