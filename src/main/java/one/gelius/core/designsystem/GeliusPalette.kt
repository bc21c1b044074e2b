/*
 * Fixed named colours: a teal tonal ramp, neutral greys, three night surface shades and four
 * status colours.
 */
package one.gelius.core.designsystem

import androidx.compose.ui.graphics.Color

object GeliusPalette {
    /**
     * Teal steps get lighter as the number rises, from the darkest at 10 to the lightest at 95.
     */
    val Teal10: Color = Color(0xFF042523)
    val Teal20: Color = Color(0xFF084541)
    val Teal30: Color = Color(0xFF0D6660)
    val Teal40: Color = Color(0xFF127F77)
    val Teal50: Color = Color(0xFF55AEA8)
    val Teal60: Color = Color(0xFF7CC4BF)
    val Teal80: Color = Color(0xFFBFE3E0)
    val Teal95: Color = Color(0xFFE8F5F4)

    val Ink: Color = Color(0xFF1A1C1C)
    val Charcoal: Color = Color(0xFF303030)
    val Slate: Color = Color(0xFF5C6664)
    val Mist: Color = Color(0xFFD9E0DF)
    val Cloud: Color = Color(0xFFF2F5F4)
    val White: Color = Color(0xFFFFFFFF)

    /**
     * Night, NightRaised and NightOutline get lighter in that order, so raised layers and outlines
     * stand out from the base.
     */
    val Night: Color = Color(0xFF0E1413)
    val NightRaised: Color = Color(0xFF161E1D)
    val NightOutline: Color = Color(0xFF33403E)

    val Danger: Color = Color(0xFFBA2E2E)
    val DangerLight: Color = Color(0xFFFF8A8A)
    val Success: Color = Color(0xFF1F8A5B)
    val Warning: Color = Color(0xFFB8860B)
}
