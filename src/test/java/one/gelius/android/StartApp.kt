/*
 * Nothing is asserted, so the run fails only if the welcome title never appears or the PNG cannot
 * be written. Texts come from the unmerged semantics tree, and the picture is the decor view drawn
 * into a bitmap.
 */
package one.gelius.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import one.gelius.feature.auth.ukrainianAuthStrings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: runs MainActivity with Robolectric as its host, waits for the first
 * screen, prints the texts on it and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Polls for up to 20,000 ms, and waitUntil throws if the title never shows.
        compose.waitUntil(20_000) {
            compose.onAllNodesWithText(ukrainianAuthStrings.welcomeTitle).fetchSemanticsNodes().isNotEmpty()
        }
        compose.waitForIdle()
        // Unmerged, so the texts inside merged nodes such as buttons are listed one by one. Nodes
        // without a Text property add nothing through orEmpty.
        val texts = compose.onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .map { it.text }
        println("First screen of ${compose.activity.title}:")
        texts.forEach { println("  $it") }
        val png = File("target/start.png")
        val view = compose.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The bitmap takes the decor view's size at this moment, and drawing runs on the UI
        // thread.
        compose.runOnUiThread { view.draw(Canvas(shot)) }
        // PNG is lossless, so the quality of 100 has no effect. use closes the stream even if
        // compress throws.
        png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
