/*
 * Draws a chamfered panel whose highlight and size react to a press, and defines the corner
 * geometry that the card and its shape share. GlassCard layers a vertical fill, a diagonal accent
 * wash, a gradient border and corner brackets, and all of them take their strength from one
 * animated press value. The chamfer function sets the cut size, and both the clip shape and the
 * bracket positions derive from that same size.
 */
package one.gelius.core.designsystem.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace

/** Панель со скошенными углами: заливка с вертикальным градиентом, цветная
 *  подсветка от акцента, градиентная граница и уголковые скобы.
 *
 *  Нажатие подсвечивает границу, скобы и заливку и слегка утапливает карточку.
 */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    padding: Dp = 16.dp,
    corner: Dp = 24.dp,
    onClick: (() -> Unit)? = null,
    spacing: Dp = 0.dp,
    solid: Boolean = false,
    accent: Color = GeliusSpace.cyan,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The clickable below shares this source, so the card registers presses only when onClick is
    // non-null; otherwise pressed stays false and the card never lights or sinks.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Lit runs from 0 to 1 and scales the alpha terms. For example, the bracket and border-start
    // alpha go from 0.55 to 1.0, and the wash goes from 0.07 to 0.19.
    val lit by animateFloatAsState(
        targetValue = if (pressed) 1f else 0f,
        animationSpec = GeliusMotion.quick(),
        label = "cardLit",
    )
    // Scale is applied first in the chain, so the whole card shrinks about its centre, including
    // the brackets and the border.
    val sinkScale by animateFloatAsState(
        targetValue = if (pressed) PRESSED_SCALE else 1f,
        animationSpec = GeliusMotion.emphasis(),
        label = "cardSink",
    )

    // Both the shape and the brackets come from the same corner, so the brackets follow the cut
    // size. With the default 24 dp, the cut is 14.88 dp.
    val cut = chamfer(corner)
    val shape = hudShape(corner)
    Column(
        modifier = modifier
            .scale(sinkScale)
            .drawWithContent {
                // This modifier sits before clip, so the brackets are drawn over the clipped
                // content and are not trimmed by the chamfer.
                drawContent()
                brackets(cut.toPx(), accent = accent.copy(alpha = lit * 0.45f + BRACKET_ALPHA))
            }
            .clip(shape)
            .background(
                Brush.verticalGradient(
                    listOf(
                        GeliusSpace.panelHigh.copy(alpha = if (solid) SOLID else FILL_TOP),
                        GeliusSpace.panel.copy(alpha = if (solid) SOLID else FILL_BOTTOM),
                    )
                )
            )
            .background(
                Brush.linearGradient(
                    listOf(
                        accent.copy(alpha = WASH + lit * LIT_WASH),
                        Color.Transparent,
                    ),
                    start = Offset.Zero,
                    end = Offset(WASH_REACH, WASH_REACH),
                )
            )
            .border(
                1.dp,
                Brush.linearGradient(
                    listOf(
                        accent.copy(alpha = lit * 0.45f + EDGE_TOP),
                        GeliusSpace.edge.copy(alpha = EDGE_MIDDLE),
                        GeliusSpace.magenta.copy(alpha = lit * 0.35f + EDGE_FAR),
                    )
                ),
                shape,
            )
            .then(if (onClick != null) Modifier.clickable(interactionSource = interactionSource, indication = null, onClick = onClick) else Modifier)
            .padding(padding),
        verticalArrangement = Arrangement.spacedBy(spacing),
        content = content,
    )
}

/** Скос под угол: 62% от [corner], зажато в [6..18] dp. */
fun chamfer(corner: Dp): Dp = (corner * CHAMFER_RATIO).coerceIn(6.dp, 18.dp)

/** Контур HUD: верхний левый и нижний правый углы скошены на [chamfer] от
 *  [corner], два других — на 3 dp. */
fun hudShape(corner: Dp = 24.dp): Shape {
    // The parameters run topStart, topEnd, bottomEnd and bottomStart. In left-to-right layout,
    // this cuts the top-left and bottom-right corners by cut and the other two corners by 3 dp.
    val cut = chamfer(corner)
    return CutCornerShape(cut, 3.dp, cut, 3.dp)
}

/** Уголковые скобы: две метки у верхнего левого угла и две у нижнего правого,
 *  отступив от скоса. */
private fun DrawScope.brackets(cut: Float, accent: Color) {
    // The cut arrives in pixels. With cut = 14.88 dp, arm is 13.39 dp and inset is 10.44 dp, so
    // each mark starts just past the chamfer edge.
    val arm = cut * BRACKET_ARM
    val inset = cut * 0.5f + 3.dp.toPx()
    val stroke = 1.5.dp.toPx()
    // The two top-left marks lie 3 dp inside the top and left edges, one horizontal and one
    // vertical.
    drawLine(accent, Offset(inset, 3.dp.toPx()), Offset(inset + arm, 3.dp.toPx()), strokeWidth = stroke)
    drawLine(accent, Offset(3.dp.toPx(), inset), Offset(3.dp.toPx(), inset + arm), strokeWidth = stroke)
    // The bottom-right marks mirror the top-left ones by subtracting the same offsets from the
    // width and height.
    drawLine(accent, Offset(size.width - inset, size.height - 3.dp.toPx()), Offset(size.width - inset - arm, size.height - 3.dp.toPx()), strokeWidth = stroke)
    drawLine(accent, Offset(size.width - 3.dp.toPx(), size.height - inset), Offset(size.width - 3.dp.toPx(), size.height - inset - arm), strokeWidth = stroke)
}

/**
 * Pressing shrinks the card to 97.5% of its size.
 */
private const val PRESSED_SCALE = 0.975f
private const val FILL_TOP = 0.9f
private const val FILL_BOTTOM = 0.7f
private const val WASH = 0.07f
private const val LIT_WASH = 0.12f
private const val SOLID = 0.985f
/**
 * This value is in pixels rather than dp, so the wash fades out 900 px diagonally from the
 * top-left corner whatever the card's size.
 */
private const val WASH_REACH = 900f
private const val EDGE_TOP = 0.55f
private const val EDGE_MIDDLE = 0.5f
private const val EDGE_FAR = 0.35f
private const val BRACKET_ALPHA = 0.55f
private const val BRACKET_ARM = 0.9f
/**
 * This ratio gives 0.62 × corner before chamfer clamps the result to 6–18 dp. For example, 8 dp
 * becomes 6 dp and 40 dp becomes 18 dp.
 */
private const val CHAMFER_RATIO = 0.62f
