/*
 * Stores one set of NeonText arguments and replays that call each time it is invoked.
 */
package one.gelius.core.designsystem.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class NeonLambda2(
    val text: String,
    val modifier: Modifier,
    val alpha: Long,
    val label: String,
    val count: Int,
    val index: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        // The Composer and Int from the caller pass through unchanged, after the stored values.
        NeonText(text, modifier, alpha, label, count, index, p1, p2)
    }
}
