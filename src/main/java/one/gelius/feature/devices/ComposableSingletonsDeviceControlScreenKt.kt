/*
 * Holds one composable lambda, created once in an object, that draws a 16 dp progress spinner with
 * a 2 dp stroke inside an animated visibility scope.
 */
package one.gelius.feature.devices

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Because the lambda is a property of this single object, every caller gets the same instance.
 */
object `ComposableSingletons$DeviceControlScreenKt` {
    /** A small progress spinner shown inside an animated visibility block. */
    internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
    }
}
