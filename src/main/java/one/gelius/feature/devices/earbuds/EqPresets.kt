/*
 * Holds the built-in equalizer curves, each with ten dB gains, one per reference band; FLAT_ID
 * names the all-zero curve.
 */
package one.gelius.feature.devices.earbuds

object EqPresets {

    /** Id of the flat curve. */
    const val FLAT_ID = "studio"

    /**
     * When two curves are equal, EqState.matching returns whichever comes first in the list it is
     * given.
     */
    val DEFAULT: List<EqPreset> = listOf(
        EqPreset(FLAT_ID, listOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)),
        EqPreset("bass", listOf(6, 5, 4, 2, 0, 0, 0, 0, 1, 2)),
        EqPreset("balanced", listOf(3, 2, 0, -1, -2, -1, 0, 2, 3, 3)),
        EqPreset("vocal", listOf(-2, -1, 0, 2, 4, 4, 3, 1, 0, -1)),
        EqPreset("treble", listOf(-1, -1, 0, 0, 1, 2, 3, 5, 6, 6)),
        EqPreset("podcast", listOf(-4, -3, -1, 2, 4, 4, 2, 0, -1, -2)),
    )
}
