/*
 * Draws a bottom navigation bar of equal-width tabs inside a solid glass card and reports taps as
 * the tapped item's index through onSelect. The caller owns the selected index, so nothing changes
 * until it passes a new value back in. GeliusBottomBar measures the available width to place one
 * shared neon indicator, and each BarItem animates its own tint, glow and icon scale from its
 * selected flag.
 */
package one.gelius.core.designsystem.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.geliusPillShape

/**
 * Нижняя навигация в стеклянной карточке: выбранный пункт получает cyan-окрас, радиальное
 * свечение и увеличение иконки, а неоновая риска фиксированной ширины перетекает под выбранную вкладку.
 */
@Composable
fun GeliusBottomBar(
    items: List<BottomBarItem>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    GlassCard(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        padding = 8.dp,
        corner = 28.dp,
        solid = true,
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // The count is coerced to at least 1 so an empty list does not divide by zero. For
            // example, 360dp across 4 items gives 90dp cells, and selected 2 puts the indicator at
            // 180 + (90 − 36) / 2 = 207dp.
            val itemWidth = maxWidth / items.size.coerceAtLeast(1)
            // Индикатор двигается целиком: анимируется только его позиция под центром выбранной ячейки.
            val indicatorOffset by animateDpAsState(
                targetValue = itemWidth * selected + (itemWidth - INDICATOR_WIDTH) / 2,
                animationSpec = GeliusMotion.emphasis(),
                label = "barAt",
            )

            // Weight 1f on every cell makes the cells exactly itemWidth wide, which is the width
            // the indicator's offset math assumes.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // The remember keys are onSelect and index, so each click lambda is recreated only
                // when one of them changes and stays the same object across other recompositions.
                items.forEachIndexed { index, item ->
                    BarItem(
                        item = item,
                        selected = index == selected,
                        onClick = remember(onSelect, index) { { onSelect(index) } },
                        // важно: клик принадлежит ячейке таб-бара, а не иконке
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // линия-индикатор фиксированной ширины, передвигается под выбранный пункт
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = indicatorOffset)
                    .padding(bottom = 6.dp)
                    .width(INDICATOR_WIDTH)
                    .height(3.dp)
                    .clip(geliusPillShape)
                    .background(GeliusSpace.neon),
            )
        }
    }
}

@Composable
private fun BarItem(
    item: BottomBarItem,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tint by animateColorAsState(
        if (selected) GeliusSpace.cyan else MaterialTheme.colorScheme.onSurfaceVariant,
        animationSpec = GeliusMotion.quick(),
        label = "barTint",
    )
    val glow by animateFloatAsState(
        if (selected) 1f else 0f,
        animationSpec = GeliusMotion.normal(),
        label = "barGlow",
    )
    val pop by animateFloatAsState(
        if (selected) 1.12f else 1f,
        animationSpec = GeliusMotion.emphasis(),
        label = "barSwell",
    )

    // The clip comes before selectable so the press ripple stays inside the rounded shape. The
    // padding comes after it, so the padded area is also part of the tap target.
    Column(
        modifier = modifier
            .clip(MaterialTheme.shapes.large)
            .selectable(selected = selected, role = Role.Tab, onClick = onClick)
            .padding(top = 8.dp, bottom = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The glow is a radial gradient of radius minDimension around the 32dp box's center, so it
        // reaches past the box and is cut only by the Column's clip. Its center alpha is
        // GLOW_ALPHA × glow, which fades from 0.35 to 0 as the tab loses selection.
        val glowDraw: DrawScope.() -> Unit = {
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        GeliusSpace.cyan.copy(alpha = GLOW_ALPHA * glow),
                        Color.Transparent,
                    ),
                    radius = size.minDimension,
                ),
                radius = size.minDimension,
            )
        }
        // фиксированная область 32dp под иконку: свечение выбранной вкладки рисуется внутри неё
        // и не раздвигает подписи соседних пунктов
        Box(modifier = Modifier.size(32.dp).drawBehind(glowDraw), contentAlignment = Alignment.Center) {
            // The scale applies only at draw time, so the pop to 1.12 (24dp to about 26.9dp) does
            // not change layout. The icon has no description, so the label is the tab's only text.
            Icon(
                imageVector = item.icon,
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(24.dp).scale(pop),
            )
        }
        // The label shares the animated tint with the icon and is limited to one line so every
        // cell keeps the same height.
        Text(item.label, color = tint, maxLines = 1, style = MaterialTheme.typography.labelMedium)
    }
}

private const val GLOW_ALPHA = 0.35f

/**
 * This width feeds both the indicator's size and its centering. In a cell narrower than 36dp,
 * (itemWidth − 36) / 2 is negative and the bar extends past the cell's left edge.
 */
private val INDICATOR_WIDTH = 36.dp
