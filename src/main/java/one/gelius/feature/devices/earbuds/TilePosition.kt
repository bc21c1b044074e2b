package one.gelius.feature.devices.earbuds

/** A position on the tile grid: which tile, and how far across/down inside it. */
data class TilePosition(
    val zoom: Int,
    val tileX: Int,
    val tileY: Int,
    /** 0..1 across the tile. */
    val fractionX: Double,
    /** 0..1 down the tile. */
    val fractionY: Double,
)
