package one.gelius.feature.devices.earbuds

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.component.RemoteImage

/**
 * A single zoom drives both the tile URLs and the metres-per-dp scale. Changing it changes both
 * together, so the circle stays in step with the tiles.
 */
private const val ZOOM = 17

// Edge length of a map tile in pixels at its native resolution.
private const val TILE_PIXELS = 256.0
/**
 * This differs from TILE_PIXELS on purpose. FillBounds stretches each tile to this size, and
 * metersPerDp has to use the same ratio.
 */
private val TILE_DP = 176.dp
private val PIN = 40.dp

/**
 * This is the smallest radius drawn, so a very precise fix still shows a visible ring.
 */
private val MIN_CIRCLE = 10.dp
private const val CIRCLE_FILL = 0.16f
private const val CIRCLE_EDGE = 0.7f
private val GRID_GAP = 28.dp
private const val GRID_ALPHA = 0.5f

private const val ATTRIBUTION_BACKDROP = 0.55f
private const val ATTRIBUTION = "© OpenStreetMap"

/**
 * The "where" panel: a slippy map behind the pin.
 *
 * Map tiles are fetched from [tileTemplate], OpenStreetMap by default. Without tiles the panel
 * still shows its background grid, the pin and the accuracy circle, all from the fix alone.
 */
@Composable
fun MapFragment(
    fix: GeoFix,
    description: String,
    modifier: Modifier = Modifier,
    tileTemplate: String = "https://tile.openstreetmap.org/{z}/{x}/{y}.png",
) {
    val position = tilePosition(fix.latitude, fix.longitude, ZOOM)
    // Scale of the drawn map. A tile's 256 native pixels are stretched over 176 dp, so one dp
    // covers 256 / 176 ≈ 1.45 native pixels. At 10 m per pixel, that is about 14.5 m per dp.
    val metersPerDp =
        metersPerPixel(fix.latitude, ZOOM) * TILE_PIXELS / TILE_DP.value

    // The clip trims the outer tiles of the 3x3 block, which reach past the panel's edges.
    BoxWithConstraints(
        modifier
            .clip(MaterialTheme.shapes.medium)
            .background(GeliusSpace.night)
            .semantics { contentDescription = description },
    ) {
        val centreX = maxWidth / 2
        val centreY = maxHeight / 2

        // The tile whose corner sits at this panel point. Everything else hangs off this one
        // origin, which decides whether the fix lands at the dead centre of the panel
        val originX = centreX - TILE_DP * position.fractionX.toFloat()
        // With a fraction of 0.25 the fix's tile starts 44 dp (0.25 × 176) left of or above the
        // centre, so the fix falls exactly on the centre.
        val originY = centreY - TILE_DP * position.fractionY.toFloat()

        // The grid is drawn first so that loaded tiles cover it. It stays visible only where tiles
        // are missing.
        Grid(Modifier.fillMaxSize())

        // A 3x3 block around the fix's tile keeps the panel covered wherever the fix sits
        // within its own tile.
        for (dy in -1..1)
            for (dx in -1..1) {
                RemoteImage(
                    url =
                        tileUrl(
                            tileTemplate,
                            ZOOM,
                            position.tileX + dx,
                            position.tileY + dy,
                        ),
                    contentDescription = null,

                    // Nothing is drawn while the tile loads or after it fails; the panel's
                    // background shows through instead
                    placeholder = {},
                    modifier = Modifier
                        .offset(
                            x = originX + TILE_DP * dx,
                            y = originY + TILE_DP * dy,
                        )
                        .size(TILE_DP),
                    contentScale = ContentScale.FillBounds,
                )
            }

        // How good this fix was, drawn as a circle rather than a number. The radius is clamped
        // so the circle stays visible and no wider than the panel.
        fix.accuracyMeters?.let { meters ->
            val radius =
                (meters / metersPerDp.toFloat())
                    .dp
                    .coerceIn(MIN_CIRCLE, maxWidth)
            // The circle uses the same centre as the pin tip, so the circle and the pin mark the
            // same point.
            Canvas(Modifier.fillMaxSize()) {
                val centre = Offset(centreX.toPx(), centreY.toPx())
                drawCircle(
                    GeliusSpace.blue.copy(alpha = CIRCLE_FILL),
                    radius.toPx(),
                    centre,
                )
                // The outline is drawn over the fill at the same radius, giving the faint disc a
                // crisp edge.
                drawCircle(
                    GeliusSpace.blue.copy(alpha = CIRCLE_EDGE),
                    radius.toPx(),
                    centre,
                    style = Stroke(width = 1.5.dp.toPx()),
                )
            }
        }

        // The pin's tip (not its centre) has to reach the point, or the pin floats a pin's height
        // above where the Tracker actually is
        Icon(
            Icons.Outlined.LocationOn,
            contentDescription = null,
            modifier = Modifier
                .size(PIN)
                .offset(x = centreX - PIN / 2, y = centreY - PIN),
            tint = GeliusSpace.danger,
        )

        // The attribution is drawn last, so it sits above the tiles, the circle and the pin.
        Text(
            ATTRIBUTION,
            Modifier
                .align(Alignment.BottomEnd)
                .background(Color.Black.copy(alpha = ATTRIBUTION_BACKDROP))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
            textAlign = TextAlign.End,
        )
    }
}

@Composable
private fun Grid(modifier: Modifier = Modifier) {
    val line = GeliusSpace.edge.copy(alpha = GRID_ALPHA)
    Canvas(modifier) {
        val gap = GRID_GAP.toPx()
        // Lines start half a gap in. With a 28 dp gap they fall at 14, 42, 70 dp and so on, so no
        // line sits on the panel's border.
        var x = gap / 2
        // Nothing is drawn at or past the far edge. A width of zero draws no lines.
        while (x < size.width) {
            drawLine(line, Offset(x, 0f), Offset(x, size.height), 1.dp.toPx())
            x += gap
        }
        var y = gap / 2
        while (y < size.height) {
            drawLine(line, Offset(0f, y), Offset(size.width, y), 1.dp.toPx())
            y += gap
        }
    }
}
