/*
 * Checks that GeliusTheme's typography resolves to fonts bundled as assets and that every Showcase
 * picture loads. The composable copies the resolved typefaces and bitmaps into local vars, and
 * idling the main looper runs the composition. Robolectric's typeface shadows then give each
 * font's asset path, and the file header is read from the assets.
 */
package one.gelius.core.designsystem

import android.graphics.Typeface
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.font.FontWeight
import androidx.test.ext.junit.runners.AndroidJUnit4
import one.gelius.core.designsystem.component.Showcase
import org.jetbrains.compose.resources.imageResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTypeface

@RunWith(AndroidJUnit4::class)
class DesignResourcesTest {
    @Test
    fun themeFontsAndProductPicturesLoadFromTheAssets() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var faces = emptyList<Any>()
        var pictures = emptyList<ImageBitmap>()
        activity.setContent {
            GeliusTheme {
                val type = MaterialTheme.typography
                val resolver = LocalFontFamilyResolver.current
                // Four styles in the same order as the expected list below. A missing weight
                // resolves as Normal.
                faces = listOf(type.displaySmall, type.titleLarge, type.bodyMedium, type.titleMedium)
                    .map { resolver.resolve(it.fontFamily, it.fontWeight ?: FontWeight.Normal).value }
                pictures = Showcase.entries.map { imageResource(it.picture) }
                Text("Gelius", style = type.displaySmall)
            }
        }
        // Idling the main looper runs the pending composition, so faces and pictures are filled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        // Robolectric's typeface records the asset it was made from; each is a real font file.
        val paths = faces.map { Shadow.extract<ShadowTypeface>(it as Typeface).fontDescription.familyName }
        assertEquals(
            listOf("manrope_extrabold", "manrope_bold", "inter_regular", "inter_semibold"),
            paths.map { it.substringAfterLast('/').removeSuffix(".ttf") },
        )
        for (path in paths) {
            val head = activity.assets.open(path).use { it.readNBytes(4) }
            // The first four bytes must be the TrueType header or "OTTO" for CFF-based OpenType.
            // The path is the failure message.
            assertTrue(path, head.contentEquals(byteArrayOf(0, 1, 0, 0)) || String(head) == "OTTO")
        }
        // Every Showcase entry must decode to a bitmap of non-zero width.
        assertEquals(Showcase.entries.size, pictures.count { it.width > 0 })
    }
}
