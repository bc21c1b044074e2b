package one.gelius.core.designsystem.component

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceAtLeast

/**
 * Text that draws at the largest size ≤ style.fontSize that fits the parent's width
 * on a single line. The size shrinks step by step until the text fits, down to
 * [minSize], where it ellipsizes. We never upscale above the provided size.
 *
 * Hide-until-settled: the text is invisible on the frame it first composes, so the
 * shrinking is never seen — it pops in already settled. Settling gates the draw phase
 * (not composition), so the final layout is still measured (needed to shrink) but
 * nothing of it reaches the screen.
 */
@Composable
fun FitText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    minSize: TextUnit = DEFAULT_MIN_SIZE,
) {
    val baseSize = style.fontSize
    // Unspecified has no numeric size to shrink from.
    require(baseSize != TextUnit.Unspecified) { "FitText needs a style with a font size." }
    // Keyed on text and base size so new content restarts from the full size instead of keeping a
    // size shrunk for the old text.
    var fontSize by remember(text, baseSize) { mutableStateOf(baseSize) }
    val isSettled = remember(text, baseSize) { mutableStateOf(false) }
    // Compares raw values only, so it assumes minSize and the style's font size use the same unit.
    val atFloor = fontSize.value <= minSize.value
    Text(
        text = text,
        modifier = modifier
            .drawWithContent { if (isSettled.value) drawContent() }, // invisible until settled
        color = color,
        textAlign = textAlign,
        // Ellipsize only at the floor: shrink first, ellipsize only when even minSize
        // doesn't fit.
        overflow = if (atFloor) TextOverflow.Ellipsis else TextOverflow.Clip,
        softWrap = false,
        maxLines = 1,
        onTextLayout = { result ->
            if (result.didOverflowWidth && !atFloor) {
                // Each overflow shrinks by 6% and recomposes, which lays out again; e.g. 20sp
                // gives 18.8sp, then 17.67sp. Clamping to minSize lets atFloor become true, so the
                // loop always ends at the floor.
                fontSize = (fontSize.value * SHRINK_RATIO).coerceAtLeast(minSize.value).sp
            } else {
                // Reached once the text fits or the floor is hit; only then does drawWithContent
                // draw anything.
                isSettled.value = true
            }
        },
        style = style.copy(fontSize = fontSize),
    )
}

private const val SHRINK_RATIO = 0.94f
private val DEFAULT_MIN_SIZE = 10.sp
