/*
 * Immutable spacing scale running from 2 to 48 dp by default; copy() overrides single steps, and
 * gutter matches xLarge at 24 dp.
 */
package one.gelius.core.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class GeliusSpacing(
    val hairline: Dp = 2.dp,
    val tiny: Dp = 4.dp,
    val small: Dp = 8.dp,
    val medium: Dp = 12.dp,
    val large: Dp = 16.dp,
    val xLarge: Dp = 24.dp,
    val xxLarge: Dp = 32.dp,
    val section: Dp = 48.dp,
    val gutter: Dp = 24.dp,
)
