package one.gelius.core.designsystem

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

/** Material shape scale. */
val GeliusShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

/** Fully rounded pill shape. */
val geliusPillShape = RoundedCornerShape(50)

/** CompositionLocal carrying the spacing scale to composables. */
val LocalGeliusSpacing = staticCompositionLocalOf { GeliusSpacing() }
