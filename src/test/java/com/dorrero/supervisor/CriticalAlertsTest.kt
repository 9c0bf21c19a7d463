/*
 * Drives the critical-alert flow against the stub backend from SupervisorAppTest. Each test signs
 * in, lets the app load open SOS incidents and geofence breaches, acts through the overlay, then
 * checks the stub's state. The alarm is observed through Robolectric media player shadows, which
 * the init block collects in creation order so the newest player stands for the current alarm.
 * Pushes are played by calling the messaging service directly and reading back the posted
 * notification. Its content intent is then replayed into the running activity or into a fresh
 * launch. Tests that need a clear start call withoutCriticalAlerts before signIn.
 */
package com.dorrero.supervisor

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.dorrero.supervisor.core.notifications.SupervisorFirebaseMessagingService
import com.dorrero.supervisor.stubs.StubBreach
import com.dorrero.supervisor.stubs.StubIncident
import com.dorrero.supervisor.stubs.stubTimestamp
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** The critical-alert overlay, its alarm, polling, push notifications and their taps. */
class CriticalAlertsTest : SupervisorAppTest() {
    /**
     * Every MediaPlayer shadow created during the test, appended by the listener; only the last is
     * read, so an older player left started does not count.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    init {
        // Registered in the constructor, so the listener is in place before signIn can lead the
        // app to create a player.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    /**
     * False when no player was ever created, since lastOrNull gives null and null is not STARTED.
     */
    private fun alarmPlaying() = players.lastOrNull()?.state == ShadowMediaPlayer.State.STARTED

    /**
     * Reads the stub's live object; first throws NoSuchElementException when the number is absent,
     * failing the test at once.
     */
    private fun incident(number: String) = backend.state.incidents.first { it.incidentNumber == number }

    private fun breach(number: String) = backend.state.breaches.first { it.breachNumber == number }

    /**
     * Adds an open, critical SOS with a fresh timestamp; the app only sees it on a later fetch, by
     * poll or by push.
     */
    private fun addSos(number: String) = backend.state.incidents.add(
        StubIncident(incidentNumber = number, siteCode = "SITE-100", employeeId = "EMP-2001", incidentType = "sos_emergency",
            status = "open", severity = "critical", title = "SOS Emergency", reportedAt = stubTimestamp()),
    )

    // Idles the main thread while waiting, so the clicked action's coroutine gets to run.
    private fun awaitBackend(condition: () -> Boolean) = app.waitUntil(15_000) { app.waitForIdle(); condition() }

    /**
     * Unlike awaitBackend, this does not idle between checks; it ends once no node carries the
     * text.
     */
    private fun awaitGone(text: String) = app.waitUntil(15_000) { app.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * A getter, so each read takes the shadow of the NotificationManager at that moment.
     */
    private val notifications get() = shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java))

    /** Plays FCM: delivers an SOS push to the messaging service; returns the notification's tap intent. */
    private fun pushSos(incidentNumber: String, notificationNumber: String): Intent {
        // Granted before delivery so the service is allowed to post the notification that single()
        // below expects.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // setupService creates the service and runs its creation, then the message is handed over
        // as FCM would.
        Robolectric.setupService(SupervisorFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage.Builder("fcm").setData(
                mapOf("type" to "sos_emergency", "incident_number" to incidentNumber, "notification_number" to notificationNumber),
            ).build(),
        )
        // single() also proves exactly one notification was posted; any earlier one would fail
        // here.
        val notification = notifications.allNotifications.single()
        assertEquals("SOS Emergency", shadowOf(notification).contentTitle)
        // Only the presence of the full-screen intent is checked, not what it launches.
        assertNotNull(notification.fullScreenIntent)
        // savedIntent is the Intent held by the content PendingIntent; tests replay it as the
        // user's tap.
        return shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun sosOverlayAcknowledgesAndResolvesWithNoteAndStopsAlarm() {
        signIn()
        waitFor("INC-5001")
        // The seeded SOS is open at sign-in, so the alarm plays before any action.
        assertTrue(alarmPlaying())
        // Resolving an SOS needs a note first.
        app.onNode(hasText("Resolve")).assertIsNotEnabled()
        click("Acknowledge")
        awaitBackend { incident("INC-5001").status == "acknowledged" }
        // The unacknowledged geofence exit now comes first.
        waitFor("Geofence Exit Alert")
        click("Acknowledge")
        awaitBackend { breach("BR-6001").status == "acknowledged" }
        waitFor("Acknowledged - active until resolved")
        // Checked only after both the SOS and the breach are acknowledged.
        assertFalse(alarmPlaying())
        type("Resolution Note", "Guard safe, false trigger")
        click("Resolve")
        awaitBackend { incident("INC-5001").status == "resolved" }
        assertEquals("Guard safe, false trigger", incident("INC-5001").resolutionNote)
        // The note field disappearing marks the overlay closing once the resolve lands.
        awaitGone("Resolution Note")
    }

    // Robolectric #8460: a text field in a dialog wider than 320dp never settles.
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun geofenceOverlayResolvesTheOldestThenGrantsTemporaryExit() {
        // With the SOS resolved and a second breach opened, the overlay has two geofence exits to
        // order.
        incident("INC-5001").status = "resolved"
        breach("BR-6003").status = "open"
        signIn()
        // Of two open exits, the older comes first.
        waitFor("BR-6003")
        click("Resolve")
        awaitBackend { breach("BR-6003").status == "resolved" }
        waitFor("BR-6001")
        click("Resolve Note")
        // The dialog does not scroll, so its controls are used in place.
        app.onNode(hasText("20 min")).performClick()
        // hasSetTextAction limits the match to the text field, apart from the Resolve Note button
        // whose text also contains Note.
        app.onNode(hasSetTextAction() and hasText("Note")).performTextInput("Escorting a delivery out")
        app.onNode(hasText("Confirm Grace")).performClick()
        // isAuthorized is compared with true, so a null value fails the wait too.
        awaitBackend { breach("BR-6001").isAuthorized == true }
        assertEquals("Escorting a delivery out", breach("BR-6001").authorizationNote)
        // The grace length is checked as the span between start and expiry; 20 minutes matches the
        // chip clicked above.
        assertEquals(20L, Duration.between(Instant.parse(breach("BR-6001").authorizationStartedAt), Instant.parse(breach("BR-6001").authorizationExpiresAt)).toMinutes())
        // The escalated exit stays hidden until its authorization expires.
        awaitGone("BR-6001")
    }

    @Test
    fun foregroundPollPicksUpNewAlert() {
        withoutCriticalAlerts()
        signIn()
        waitFor("Sign out")
        addSos("INC-5902")
        // Moves the main looper's clock ahead 8 seconds, running any delayed poll that falls due,
        // with no real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        waitFor("INC-5902")
        assertTrue(alarmPlaying())
    }

    @Test
    fun sosPushNotifiesAndWarmTapShowsOverLockScreen() {
        withoutCriticalAlerts()
        signIn()
        waitFor("Sign out")
        addSos("INC-5903")
        // The push arrives while the app is in the foreground; its tap intent is kept for the
        // replay below.
        val tap = pushSos("INC-5903", "NTF-9903")
        // The push itself refreshes the alerts, so the overlay shows without waiting for a poll.
        waitFor("INC-5903")
        app.activityRule.scenario.onActivity { activity ->
            val launch = activity.intent
            // Hands the tap to the running activity as onNewIntent, the warm-start path.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, tap)
            assertTrue(shadowOf(activity).showWhenLocked)
            assertTrue(shadowOf(activity).turnScreenOn)
            // ActivityScenario follows its activity by the launch intent.
            activity.intent = launch
        }
        // No notification remains, so handling the tap cancelled the SOS notification.
        assertEquals(0, notifications.size())
    }

    @Test
    fun sosNotificationTapColdStartsOverLockScreen() {
        withoutCriticalAlerts()
        signIn()
        waitFor("Sign out")
        // Destroying the activity first makes the launch below a cold start from the tap intent.
        app.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        addSos("INC-5904")
        val tap = pushSos("INC-5904", "NTF-9904")
        // use closes this second scenario when the block ends.
        ActivityScenario.launch<MainActivity>(tap).use { scenario ->
            scenario.onActivity { activity ->
                assertTrue(shadowOf(activity).showWhenLocked)
                assertTrue(shadowOf(activity).turnScreenOn)
            }
            assertEquals(0, notifications.size())
            // The stored session is restored and its alerts come from the backend.
            waitFor("INC-5904")
            // Opening from the tap leaves the incident open in the backend.
            assertEquals("open", incident("INC-5904").status)
        }
    }
}
