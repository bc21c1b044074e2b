package one.gelius.feature.devices.earbuds

/** Equalizer state read from the earbuds. */
data class EqState(
    val frequenciesHz: List<Int>,
    val gains: List<Int>,
) {
    /** The id of the first preset whose curve matches the current gains, or null if none does. */
    fun matching(presets: List<EqPreset>): String? =
        presets.firstOrNull { it.adaptedTo(frequenciesHz) == gains }?.id
}
