package one.gelius.core.designsystem

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Тёмная палитра: фон, поверхности, акцентные цвета и градиенты.
 */
object GeliusSpace {
    // Пустота и глубина
    val Void: Color = Color(0xFF030713)
    /**
     * A different value from GeliusPalette.Night, so the two objects cannot be swapped for each
     * other.
     */
    val Night: Color = Color(0xFF050B1E)
    val Panel: Color = Color(0xFF0B1531)
    val PanelHigh: Color = Color(0xFF111E45)
    val Edge: Color = Color(0xFF223468)

    // Сапфир / фиолет — основные действия
    val Cyan: Color = Color(0xFF1FC8FF)
    val Blue: Color = Color(0xFF4C86FF)
    val Violet: Color = Color(0xFF7657FF)
    val Magenta: Color = Color(0xFFFF2E9A)

    // Точечные свечения
    val Glow: Color = Color(0xFF1B47E8)

    val TextMuted: Color = Color(0xFF8C98BD)

    val Success: Color = Color(0xFF2BD988)
    val Warning: Color = Color(0xFFFFB84D)
    val Danger: Color = Color(0xFFFF6B7A)

    /**
     * Without start or end offsets, each gradient stretches across the bounds of whatever it
     * paints.
     */
    val action: Brush = Brush.horizontalGradient(listOf(Cyan, Blue, Violet))
    val accentVertical: Brush = Brush.verticalGradient(listOf(Cyan, Violet))
    /**
     * linearGradient defaults to a diagonal from top-left to bottom-right, unlike the two axis
     * gradients above.
     */
    val neon: Brush = Brush.linearGradient(listOf(Cyan, Violet, Magenta))
}
