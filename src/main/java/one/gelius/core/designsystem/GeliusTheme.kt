/*
 * Gives composable code the current GeliusSpacing from LocalGeliusSpacing; it can only be read
 * during composition.
 */
package one.gelius.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object GeliusTheme {
    val spacing: GeliusSpacing
        @Composable
        @ReadOnlyComposable
        get() = LocalGeliusSpacing.current
}
