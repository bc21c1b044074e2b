package one.gelius.feature.devices.earbuds

/**
 * A named equalizer curve: one gain (dB) per [EqReference.FREQUENCIES_HZ] band.
 */
data class EqPreset(val id: String, val gains: List<Int>)
