package one.gelius.core.designsystem.component

import androidx.compose.runtime.Composable

/** System back press while [enabled]; hands on to the activity's back dispatcher. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    // Fully qualified so the call reaches the library composable rather than recursing into this
    // one of the same name.
    androidx.activity.compose.BackHandler(enabled = enabled, onBack = onBack)
}
