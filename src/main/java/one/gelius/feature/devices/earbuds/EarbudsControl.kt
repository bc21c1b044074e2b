package one.gelius.feature.devices.earbuds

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
