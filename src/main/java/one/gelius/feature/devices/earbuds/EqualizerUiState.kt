package one.gelius.feature.devices.earbuds

/** State for the graphic equaliser on the earbud detail surface. */
data class EqualizerUiState(
    /** Band centres as the earbuds report them. Empty ⇒ unavailable rather than invented. */
    val frequenciesHz: List<Int> = emptyList(),
    val gains: List<Int> = emptyList(),
    /** The preset the current curve matches, or null when it matches none. */
    val presetId: String? = null,
    /** In flight between the last band and the earbuds' acknowledgement. */
    val saving: Boolean = false,
    val message: EarbudsMessage? = null,
) {
    /** The equaliser band stops exist only once the device has said where they sit. */
    val available: Boolean get() = frequenciesHz.isNotEmpty()
}
