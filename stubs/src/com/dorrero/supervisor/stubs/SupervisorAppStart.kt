// The host's part of a run (Android itself is not here): starts the stand-in backend on the port of
// the configured URL, installs the keystore stand-in, launches MainActivity under Robolectric, prints
// what the first screens show and saves a screenshot of each under target/. Everything else runs
// through the app's own classes. Run it with the README's start command.
package com.dorrero.supervisor.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dorrero.supervisor.BuildConfig
import com.dorrero.supervisor.MainActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import java.net.URI
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class SupervisorAppStart {
    private val backend = StubBackend(URI(BuildConfig.DORRERO_API_BASE_URL).port).also {
        StubAndroidKeyStore.install()
        it.start()
    }

    // Effects run on the main thread, as on a device.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val app = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    @Test
    fun start() {
        // The alarm's sound file, as the device's media player would report it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        try {
            println("Stub backend at ${backend.baseUrl}")
            show("Login", "Sign in")
            val supervisor = backend.state.supervisors.first { !it.passwordResetRequired }
            app.onNode(hasSetTextAction() and hasText("Supervisor Code")).performTextInput(supervisor.username)
            app.onNode(hasSetTextAction() and hasText("Password")).performTextInput(supervisor.password)
            app.onNode(hasText("Sign in") and !hasSetTextAction()).performClick()
            show("Home", "Sign out")
        } finally {
            backend.stop()
        }
    }

    /** Waits for [marker] on screen, then prints every text shown and saves a screenshot. */
    private fun show(screen: String, marker: String) {
        runCatching { app.waitUntil(20_000) { app.onAllNodes(hasText(marker, substring = true)).fetchSemanticsNodes().isNotEmpty() } }
        app.waitForIdle()
        val texts = app.onAllNodes(!isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::textsOf)
        println("== $screen screen:\n" + texts.distinct().joinToString("\n") { "  $it" })
        val file = File("target/screenshot-${screen.lowercase()}.png")
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        app.runOnUiThread { view.draw(Canvas(bitmap)) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.absolutePath}")
    }

    private fun textsOf(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)))
            .map { it.text }.filter { it.isNotBlank() }
}
