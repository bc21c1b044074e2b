package one.gelius.feature.devices.earbuds

import kotlin.math.PI
import kotlin.math.asinh
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.tan

/**
 * Standard web-Mercator slippy-map tile arithmetic.
 *
 * OpenStreetMap lays its map out as 256×256 pixel tiles, each addressed by a zoom level `z`
 * and an `(x, y)` column/row in a `2^z × 2^z` grid. Converting a coordinate to a tile is
 * just floor division; converting it to a position *within* that tile tells the map where
 * to draw the marker.
 */

private const val EQUATOR_METERS = 40_075_016.686
/**
 * At zoom 0 on the equator one pixel covers 40,075,016.686 / 256, about 156,543 metres.
 */
private const val TILE_PIXELS = 256.0
/**
 * At this latitude asinh(tan) reaches ±π, so exactY spans exactly 0..tiles and the grid stays
 * square.
 */
private const val MAX_LATITUDE = 85.0511287798
private const val FULL_TURN = 360.0
private const val HALF_TURN = 180.0

/** OpenStreetMap's public tile server. */
const val OPEN_STREET_MAP_TILES = "https://tile.openstreetmap.org/{z}/{x}/{y}.png"

/** Locates [latitude]/[longitude] on the tile grid at [zoom]. */
fun tilePosition(latitude: Double, longitude: Double, zoom: Int): TilePosition {
    val tiles = 2.0.pow(zoom)

    // Mercator is undefined at the poles; clamp to the range the projection can draw.
    val latitudeRadians = latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE) * PI / HALF_TURN

    // Example: zoom 1, longitude 90 gives (270 / 360) * 2 = 1.5, so tile 1, halfway across.
    val exactX = (longitude.coerceIn(-HALF_TURN, HALF_TURN) + HALF_TURN) / FULL_TURN * tiles
    val exactY = (1.0 - asinh(tan(latitudeRadians)) / PI) / 2.0 * tiles

    // Longitude 180 or a clamped pole gives exactly tiles, one past the last index, so clamp back
    // onto the grid.
    val tileX = floor(exactX).toInt().coerceIn(0, tiles.toInt() - 1)
    val tileY = floor(exactY).toInt().coerceIn(0, tiles.toInt() - 1)

    return TilePosition(
        zoom = zoom,
        tileX = tileX,
        tileY = tileY,
        fractionX = exactX - floor(exactX),
        fractionY = exactY - floor(exactY),
    )
}

/**
 * Expands [template] for one tile. Supports `{z}`, `{x}`, `{y}`. Returns null when [y] is
 * off the grid (the poles).
 */
fun tileUrl(template: String, zoom: Int, x: Int, y: Int): String? {
    val tiles = 1 shl zoom
    // Latitude does not wrap, so rows off the grid have no tile.
    if (y !in 0 until tiles) return null
    // Longitude wraps, so the grid does too: a tile east of the antimeridian is tile 0.
    val wrappedX = ((x % tiles) + tiles) % tiles
    return template
        .replace("{z}", zoom.toString())
        .replace("{x}", wrappedX.toString())
        .replace("{y}", y.toString())
}

/** Metres one screen pixel covers at [latitude]/[zoom]. */
fun metersPerPixel(latitude: Double, zoom: Int): Double =
    EQUATOR_METERS * cos(PI * latitude / HALF_TURN) / (2.0.pow(zoom) * TILE_PIXELS)
