/*
 * Stores one set of NeonBrushText arguments, including a brush and text style, and replays that
 * call on every invocation with a Composer and an Int.
 */
package one.gelius.core.designsystem.component

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle

class NeonLambda4(
    val text: String,
    val style: TextStyle,
    val modifier: Modifier,
    val brush: Brush,
    val alpha: Long,
    val label: Int,
    val count: Int,
    val index: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(
        p1: Composer?,
        p2: Int,
    ) {
        // Stored fields go first in declared order, then the received composer and Int.
        NeonBrushText(
            text, style, modifier, brush, alpha, label, count, index, p1, p2
        )
    }
}
