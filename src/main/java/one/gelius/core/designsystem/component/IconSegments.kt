/*
 * Draws a full-width track of icon-only choices with a highlight that slides behind the chosen
 * one. The caller owns the selection: taps are only reported through onSelect, and the highlight
 * moves only when the caller passes a new selectedKey. The highlight and the row of segments both
 * depend on one width, the track's inner width divided by the segment count, so they stay lined
 * up.
 */
package one.gelius.core.designsystem.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace

/**
 * Applied to the whole track, so the track, the indicator and the icons all fade together when the
 * control is disabled.
 */
private const val DISABLED_ALPHA = 0.5f
private const val EDGE_ALPHA = 0.7f
private const val TRACK_ALPHA = 0.5f

/**
 * With INSET padding on both sides, the segments and indicator get 64 − 2·4 = 56dp of height.
 */
private val TRACK_HEIGHT = 64.dp
private val TRACK_CORNER = 22.dp
private val SEGMENT_CORNER = 18.dp
private val INSET = 4.dp
private val ICON_SIZE = 28.dp

/**
 * Полноширинный иконочный переключатель сегментов. Ширина сегмента берётся
 * из [BoxWithConstraints]; индикатор активного сегмента сдвигается через
 * [animateDpAsState] с [GeliusMotion.emphasis] и рисуется под [Row] с
 * сегментами. Только иконки (`contentDescription = label` на сегменте).
 * Индикатор закрашен `one.gelius.core.designsystem.GeliusSpace.action`.
 *
 * @param selectedKey ключ активного сегмента.
 */
@Composable
fun GeliusIconSegments(
    segments: List<IconSegment>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val shape = RoundedCornerShape(TRACK_CORNER)
    val segmentShape = RoundedCornerShape(SEGMENT_CORNER)
    // Gives -1 when no segment has this key, which hides the indicator. With duplicate keys, the
    // indicator sits on the first match, but every match gets the selected tint.
    val selectedIndex = segments.indexOfFirst { it.key == selectedKey }
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(TRACK_HEIGHT)
            .alpha(if (enabled) 1f else DISABLED_ALPHA)
            .clip(shape)
            .background(GeliusSpace.night.copy(alpha = TRACK_ALPHA))
            .border(width = 1.dp, color = GeliusSpace.edge.copy(alpha = EDGE_ALPHA), shape = shape)
            .padding(INSET),
    ) {
        // Reads maxWidth after the INSET padding, so a 328dp track with 4 segments gives (328 − 8)
        // / 4 = 80dp each. Coercing the count to at least 1 avoids dividing by zero when the list
        // is empty.
        val segmentWidth = maxWidth / segments.size.coerceAtLeast(1)
        // Because the animation lives inside this branch, it is dropped while nothing matches.
        // When a match returns, the indicator appears at its target without sliding.
        if (selectedIndex >= 0) {
            // With 80dp segments and index 2, the target is 160dp. A change of width alone also
            // retargets the offset and animates it.
            val indicatorOffset by
                animateDpAsState(
                    targetValue = segmentWidth * selectedIndex,
                    animationSpec = GeliusMotion.emphasis(),
                    label = "segmentOffset",
                )
            // Declared before the Row, so the Box stacks it beneath the icons.
            Box(
                modifier = Modifier
                    .offset(x = indicatorOffset)
                    .width(segmentWidth)
                    .fillMaxHeight()
                    .clip(segmentShape)
                    .background(GeliusSpace.action)
                    .testTag("segments-indicator"),
            )
        }

        // selectableGroup gathers the radio-role children into one group for accessibility
        // services.
        Row(
            modifier = Modifier.fillMaxSize().selectableGroup(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            segments.forEach { segment ->
                val selected = segment.key == selectedKey
                val tint by
                    animateColorAsState(
                        targetValue =
                            if (selected) {
                                MaterialTheme.colorScheme.onSurface
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                        animationSpec = GeliusMotion.quick(),
                        label = "segmentTint",
                    )
                // weight(1f) splits the row equally, which matches segmentWidth, so each segment
                // sits exactly over its indicator slot.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(segmentShape)
                        .selectable(
                            selected = selected,
                            enabled = enabled,
                            role = Role.RadioButton,
                            onClick = { onSelect(segment.key) },
                        )
                        .semantics { contentDescription = segment.label }
                        .testTag("segment-${segment.key}"),
                    contentAlignment = Alignment.Center,
                ) {
                    // Has a null description because the label is already set on the parent
                    // segment, so screen readers announce it once.
                    Icon(
                        imageVector = segment.icon,
                        contentDescription = null,
                        modifier = Modifier.size(ICON_SIZE),
                        tint = tint,
                    )
                }
            }
        }
    }
}
