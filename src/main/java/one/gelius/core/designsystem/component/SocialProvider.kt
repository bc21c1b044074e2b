/*
 * Gives each social provider a one-letter monogram and its mark color, both module-internal.
 */
package one.gelius.core.designsystem.component

import androidx.compose.ui.graphics.Color

// Фирменные цвета провайдеров.
enum class SocialProvider(internal val monogram: String, internal val markColor: Color) {
    GOOGLE("G", Color(0xFF4285F4)),
    APPLE("A", Color(0xFF000000)),
}
