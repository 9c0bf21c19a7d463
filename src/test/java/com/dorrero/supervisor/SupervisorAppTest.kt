package com.dorrero.supervisor

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dorrero.supervisor.stubs.StubAndroidKeyStore
import com.dorrero.supervisor.stubs.StubBackend
import java.net.URI
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Runs MainActivity against the stub backend, started on the configured URL's port. A subclass
 * may change [backend]'s seeded state in its initializer, before the activity starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class SupervisorAppTest {
    val backend = StubBackend(URI(BuildConfig.DORRERO_API_BASE_URL).port).also {
        StubAndroidKeyStore.install()
        // The alarm's sound file, as the device's media player would report it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        it.start()
    }

    // Effects run on the main thread, as on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val app = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    @After
    fun stopBackend() = backend.stop()

    /** Takes the seeded SOS and geofence alerts out, so no overlay covers the screens. */
    fun withoutCriticalAlerts() {
        backend.state.incidents.forEach { it.status = "resolved" }
        backend.state.breaches.forEach { it.status = "resolved" }
    }

    fun waitFor(text: String, timeoutMillis: Long = 60_000): SemanticsNodeInteraction {
        app.waitUntil(timeoutMillis) { app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        return app.onAllNodes(hasText(text, substring = true))[0]
    }

    fun type(label: String, text: String) =
        app.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    fun click(text: String) = app.onNode(hasText(text) and !hasSetTextAction()).performScrollTo().performClick()

    fun signIn(username: String = "SUP-1001", password: String = "Patrol!2025") {
        waitFor("Sign in")
        type("Supervisor Code", username)
        type("Password", password)
        click("Sign in")
    }
}
