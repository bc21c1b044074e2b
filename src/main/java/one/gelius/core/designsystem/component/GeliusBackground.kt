/*
 * Draws an animated full-screen backdrop and places the caller's content on top of it. One
 * infinite transition drives two phases that loop from 0 to 1: a fast one for the grid and a slow
 * one for everything else. Both phases are read inside a single Canvas block. That block paints
 * its layers in a fixed back-to-front order: radial glows, a perspective floor grid, rising motes,
 * and dark scanlines. Every layer helper is a stateless DrawScope extension that sizes itself from
 * the canvas size and density.
 */
package one.gelius.core.designsystem.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import one.gelius.core.designsystem.GeliusSpace
import kotlin.math.PI
import kotlin.math.sin

/**
 * 光と奥行きのある動く背景。
 *
 * 重ねるレイヤー:
 *  - 画面上部の [GeliusSpace.glow] の光だまりと四隅の環境光
 *  - 透視パースのグリッド床
 *  - マゼンタ / シアンの漂う光の粒
 *  - CRT のような走査線
 *
 * すべて Compose のプリミティブ (ブラシ / 線 / 円) で描き、
 * 2 つのアニメーション値から毎フレーム再描画する。
 */
@Composable
fun GeliusBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // Both animated values belong to this one transition, so they share a clock. Each one restarts
    // from 0 after its own period.
    val transition = rememberInfiniteTransition(label = "world")

    // グリッドが手前 (下) に流れて行く位相。1 周でちょうど 1 セル分進む。
    val gridRoll by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(GRID_MILLIS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "gridRoll",
    )

    // 粒を 0→1 に流すための連続的なドリフト位相。
    val drift by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(DRIFT_MILLIS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "drift",
    )

    // The gradient runs from night at the top to void at the bottom and sits beneath the Canvas.
    // Content is added after the Canvas, so it draws above every layer and is not darkened by the
    // scanlines.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(GeliusSpace.night, GeliusSpace.void))),
    ) {
        // Draw order is the layer order. Scanlines go last so they dim the glows, the grid and the
        // motes alike.
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawAtmosphere(drift)
            drawPerspectiveGrid(gridRoll)
            drawEmbers(drift)
            drawScanlines()
        }
        content()
    }
}

// ── 空と光だまり ───────────────────────────────────────────────────────────────

/** 上部のグロウと左右の環境光。すべて同じ放射形ブラシなので 1 ヘルパーで描く。 */
private fun DrawScope.drawAtmosphere(drift: Float) {
    // 光源が呼吸するように僅かに揺れる。
    val sway = sin(2f * PI * drift).toFloat() // -1..1
    // The sway term moves the top light between 23% and 47% of the width. At drift 0.25, sway is
    // 1, which gives x = 0.47 × width.
    val source = Offset(x = size.width * (0.35f + 0.12f * sway), y = 0f)
    drawGlow(GeliusSpace.glow, alpha = TOP_GLOW, center = source, radius = size.width * 1.1f)

    // The magenta corner glow is centred on the right edge. Its y moves between 74% and 82% of the
    // height, opposite to the top light's sway.
    drawGlow(
        GeliusSpace.magenta,
        alpha = CORNER_GLOW,
        center = Offset(size.width, size.height * (0.78f - 0.04f * sway)),
        radius = size.width * 0.75f,
    )
    // The cyan glow on the left edge stays still and uses a literal alpha instead of a named
    // constant.
    drawGlow(
        GeliusSpace.cyan,
        alpha = 0.112f,
        center = Offset(0f, size.height * 0.90f),
        radius = size.width * 0.60f,
    )
}

/** 指定色の放射グラデーションを 1 つ置く共通処理。 */
private fun DrawScope.drawGlow(color: Color, alpha: Float, center: Offset, radius: Float) {
    // The gradient and the circle share the same centre and radius. The colour therefore reaches
    // full transparency exactly at the circle's edge, so no hard rim shows.
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(color.copy(alpha = alpha), Color.Transparent),
            center = center,
            radius = radius,
        ),
        radius = radius,
        center = center,
    )
}

// ── 透視パースの床 ─────────────────────────────────────────────────────────────

/** 地平線へ収束するグリッド。縦線は消失点から放射し、横線は手前へ流れる。 */
private fun DrawScope.drawPerspectiveGrid(roll: Float) {
    // With HORIZON at 0.66, the floor fills the bottom 34% of the canvas. Lines are one dp thick
    // because unit is the density.
    val horizon = size.height * HORIZON
    val floorHeight = size.height - horizon
    val unit = this.density

    // 横線は両端がマゼンタ・中央がシアンのグラデーションで引く。
    repeat(GRID_ROWS) { row ->
        // row が大きい (= 手前) ほど間隔が広がる二次の透視変換。
        val perspective = (row + roll) / GRID_ROWS
        // Example: for row 6 at roll 0, p is 0.5, so y is horizon plus a quarter of the floor. One
        // full roll moves each line to the next row's position, so the loop restart lines up
        // seamlessly.
        val y = horizon + floorHeight * perspective * perspective
        // Alpha grows with depth, from 0 at the horizon to GRID_ALPHA at the bottom edge. A new
        // row therefore fades in rather than popping in.
        val alpha = (perspective * GRID_ALPHA)
        drawLine(
            brush = Brush.horizontalGradient(
                listOf(
                    GeliusSpace.magenta.copy(alpha = alpha * 0.60f),
                    GeliusSpace.cyan.copy(alpha = alpha),
                    GeliusSpace.magenta.copy(alpha = alpha * 0.60f),
                ),
            ),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = unit,
        )
    }

    // 縦線は中央の消失点から画面下端へ広がる。奈落の床が無限に伸びるように見える。
    val vanishing = Offset(size.width / 2f, horizon)
    // The index runs from -7 to 7, so 15 rays are drawn.
    val verticals = GRID_COLUMNS
    for (index in -verticals..verticals) {
        // Each step moves the bottom end by 0.2 of the width. Index 2 lands at 0.9w, while index 3
        // lands at 1.1w, which is past the edge.
        val x = size.width / 2f + index * size.width / GRID_COLUMNS * 1.4f
        drawLine(
            brush = Brush.verticalGradient(
                listOf(Color.Transparent, GeliusSpace.cyan.copy(alpha = 0.128f)),
                startY = horizon,
                endY = size.height,
            ),
            start = vanishing,
            end = Offset(x, size.height),
            strokeWidth = unit,
        )
    }

    // 地平線を明るい帯にして、空と床の境目をはっきりさせる。
    drawLine(
        brush = Brush.horizontalGradient(
            listOf(Color.Transparent, GeliusSpace.magenta.copy(alpha = HORIZON_ALPHA), Color.Transparent),
        ),
        start = Offset(0f, horizon),
        end = Offset(size.width, horizon),
        strokeWidth = unit * 1.5f,
    )
}

// ── 漂う光の粒 ─────────────────────────────────────────────────────────────────

/** 画面下から上へ流れる光の粒。位相をずらして決定的に散らし、毎フレーム同じ軌道を描く。 */
private fun DrawScope.drawEmbers(drift: Float) {
    // Each mote's path depends only on its index and drift, so no per-mote state is stored.
    repeat(MOTES) { index ->
        // 粒ごとのオフセットと速さを、index から決定的に導く。
        val seedX = (index * GOLDEN) % 1f           // 黄金比で横位置を散らす
        // Speed is a whole number, so the phase at drift 1 equals the phase at drift 0 and the
        // loop has no jump.
        val speed = 1f + (index % 3)                // 遅い / 普通 / 速い
        val phase = (drift * speed + index * 0.137f) % 1f

        // Example: index 1 gives seedX 0.618, index 2 gives 0.236, and index 3 gives 0.854.
        val x = seedX * size.width
        // phase は下→上なので y は (1 - phase) に比例。
        val y = size.height * (1f - phase)

        // 粒ごとに位相をずらして明滅させる (0..1)。
        val twinkle = sin(PI * (drift * speed * 6 + index)).toFloat() * 0.5f + 0.5f
        // Indices 0, 4, 8, 12, 16 and 20 are magenta, so 6 of the 22 motes are magenta and the
        // rest are cyan.
        val tint = if (index % 4 == 0) GeliusSpace.magenta else GeliusSpace.cyan
        // Even indices get a 1 dp radius and odd indices get 2 dp.
        val radius = this.density * (1f + (index % 2))

        // The twinkle completes 3 × speed full cycles per drift loop, so it also repeats
        // seamlessly. Alpha peaks at MOTE_ALPHA.
        drawCircle(
            color = tint.copy(alpha = twinkle * MOTE_ALPHA),
            radius = radius,
            center = Offset(x, y),
        )
    }
}

// ── CRT の走査線 ───────────────────────────────────────────────────────────────

/** 画面全体に薄く敷く走査線。 */
private fun DrawScope.drawScanlines() {
    // Lines are 1 dp thick, placed every 3 dp, which leaves 2 dp gaps between them.
    val spacing = this.density * SCAN_STEP
    var y = 0f
    // The first line sits at y = 0, and the loop stops before the bottom edge.
    while (y < size.height) {
        drawLine(
            color = Color.Black.copy(alpha = SCAN_ALPHA),
            start = Offset(0f, y),
            end = Offset(size.width, y),
            strokeWidth = this.density,
        )
        y += spacing
    }
}

// ── チューニング定数 ────────────────────────────────────────────────────────────

private const val GRID_MILLIS = 4_000      // グリッドが 1 セル分流れる周期
/**
 * This period also sets the speed of the top light's sway, the corner glow's movement and the
 * motes' twinkle.
 */
private const val DRIFT_MILLIS = 24_000    // 粒のドリフトを一巡する周期
private const val GRID_ROWS = 12           // 横線の本数
/**
 * This value also sets the ray spacing, which is width / GRID_COLUMNS × 1.4.
 */
private const val GRID_COLUMNS = 7         // 消失点の片側に引く縦線の本数 (外側は画面外)
/**
 * This is the peak alpha of the nearest grid row.
 */
private const val GRID_ALPHA = 0.16f
private const val HORIZON = 0.66f          // 地平線の位置 (画面高さに対する比率)
/**
 * This alpha applies only at the centre of the horizon band, which fades to transparent at both
 * ends.
 */
private const val HORIZON_ALPHA = 0.35f
private const val MOTES = 22
private const val MOTE_ALPHA = 0.45f
private const val SCAN_ALPHA = 0.10f
/**
 * The step is in dp and is multiplied by the density before use.
 */
private const val SCAN_STEP = 3f
private const val TOP_GLOW = 0.32f         // 上部の光だまりの不透明度
private const val CORNER_GLOW = 0.14f      // 右下の環境光の不透明度

/** 黄金比。粒の水平位置を重複の少ない並びで散らすのに使う。 */
private const val GOLDEN = 0.618034f
