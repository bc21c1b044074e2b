/*
 * Dark-scheme colours plus three gradient brushes, each built once from the cyan, blue, violet and
 * magenta accents, so changing an accent also changes every brush that uses it.
 */
package one.gelius.core.designsystem

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Тёмная палитра: фон, поверхности, акцентные цвета и градиенты.
 */
object GeliusSpace {
    // Пустота и глубина
    val void: Color = Color(0xFF030713)
    val night: Color = Color(0xFF050B1E)
    val panel: Color = Color(0xFF0B1531)
    val panelHigh: Color = Color(0xFF111E45)
    val edge: Color = Color(0xFF223468)

    // Сапфир / фиолет — основные действия
    val cyan: Color = Color(0xFF1FC8FF)
    val blue: Color = Color(0xFF4C86FF)
    val violet: Color = Color(0xFF7657FF)
    val magenta: Color = Color(0xFFFF2E9A)

    // Точечные свечения
    val glow: Color = Color(0xFF1B47E8)

    val TextMuted: Color = Color(0xFF8C98BD)

    val success: Color = Color(0xFF2BD988)
    val warning: Color = Color(0xFFFFB84D)
    val danger: Color = Color(0xFFFF6B7A)

    /**
     * The object's properties initialise in declaration order, so these brushes must stay below
     * the accents they read. Stops are spread evenly across the full width.
     */
    val action: Brush = Brush.horizontalGradient(listOf(cyan, blue, violet))
    val accentVertical: Brush = Brush.verticalGradient(listOf(cyan, violet))
    /**
     * With default start and end points, linearGradient runs diagonally from top-left to
     * bottom-right.
     */
    val neon: Brush = Brush.linearGradient(listOf(cyan, violet, magenta))
}
