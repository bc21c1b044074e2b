package one.gelius.feature.devices.earbuds

/**
 * Reference equalizer bands and graph range.
 */
object EqReference {
    /** Band centre frequencies (Hz). */
    val FREQUENCIES_HZ: List<Int> = listOf(31, 62, 125, 250, 500, 1_000, 2_000, 4_000, 8_000, 16_000)

    /** Vertical span of the graph, in dB either side of flat. */
    const val RANGE_DB = 12
}
