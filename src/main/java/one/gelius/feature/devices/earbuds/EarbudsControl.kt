package one.gelius.feature.devices.earbuds

import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Earbud controls exposed by the active connection.
 *
 * Gesture control is optional and unsupported by default.
 */
interface EarbudsControl {
    /**
     * Latest known battery levels. Missing parts stay null rather than being reported as zero.
     */
    val battery: StateFlow<EarbudsBattery?>

    /** Equalizer state read from the buds, or null when the protocol does not expose one. */
    val equalizer: StateFlow<EqState?>

    /** Game-mode state, or null when this protocol has no such mode. */
    val gameMode: StateFlow<Boolean?>

    /** Gesture bindings read from the buds, or null when this protocol has none to show. */
    val gestures: StateFlow<List<KeyBinding>?>
        get() = NoGestures

    /**
     * Asks the connection to read its state again.
     */
    fun refresh() {}

    /**
     * Asks the buds to ring.
     */
    suspend fun startFind(): Result<Unit>

    /** Stops the ring sound. */
    suspend fun stopFind(): Result<Unit>

    /** Applies `gains` (dB, one per band). */
    suspend fun setEqualizer(gains: List<Int>): Result<Unit>

    /** Enables or disables game mode. */
    suspend fun setGameMode(enabled: Boolean): Result<Unit>

    /**
     * Rebinds what each gesture does. Fails by default, for earbuds without touch controls.
     */
    suspend fun setGestures(bindings: List<KeyBinding>): Result<Unit> = Result.failure(
        UnsupportedOperationException("These earbuds have no touch controls to change."),
    )
}

private const val MICRO = 1_000_000.0

private const val MICRO_LONG = 1_000_000L

private const val FRACTION_DIGITS = 6

val NoGestures: StateFlow<List<KeyBinding>?> = MutableStateFlow(null)

fun GeoFix.mapsUrl(): String =
    "https://www.google.com/maps/search/?api=1&query=${fixed(latitude)},${fixed(longitude)}"

/** Formats a coordinate with [FRACTION_DIGITS] decimal places. */
private fun fixed(value: Double): String {
    // Rounds the magnitude, with the sign added back separately, so 12.3456789 gives 12345679
    // millionths.
    val micro = kotlin.math.round(abs(value) * MICRO).toLong()
    val whole = micro / MICRO_LONG
    // Pads the remainder so 5 millionths reads "000005", not "5".
    val fraction = (micro % MICRO_LONG).toString().padStart(FRACTION_DIGITS, '0')
    // Drops the sign when the value rounds to zero, so -0.0000004 becomes "0.000000" rather than
    // "-0.000000".
    val sign = if (value < 0 && micro != 0L) "-" else ""
    return "$sign$whole.$fraction"
}
