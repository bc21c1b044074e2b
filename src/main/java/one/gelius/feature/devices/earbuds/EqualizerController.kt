package one.gelius.feature.devices.earbuds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the connected pair's equaliser: the current curve drawn for editing, and
 * the write that makes it so.
 *
 * Two rules shape this. A band is written only once it has settled — a slider's
 * intermediate positions are just the glass moving under the finger, and sending
 * them would invent a curve the listener never heard of. And the curve shown is
 * always the device's own: this gets re-seated only by data the device itself
 * sends, never by what the listener dragged since, so a feature without an
 * acknowledgement from the earbuds is drawn with nothing rather than a guess.
 */
class EqualizerController(
    private val earbuds: EarbudsControl,
    private val scope: CoroutineScope,
    private val presets: List<EqPreset> = EqPresets.DEFAULT,
    private val settleMillis: Long = DEFAULT_SETTLE_MILLIS,
) {
    private val _state = MutableStateFlow(EqualizerUiState())
    val state: StateFlow<EqualizerUiState> = _state.asStateFlow()

    /** What the device last reported — the only thing allowed to redraw the curve. */
    private var reported: EqState? = null

    /**
     * A curve the listener is dragging. While this is true the device's reports
     * are noted but not drawn: they describe the curve we asked for, and would
     * snap the sliders out from under the finger that is still moving.
     */
    private var editing = false

    /**
     * At most one write is outstanding. Each new band or preset cancels the previous one before it
     * can reach the earbuds.
     */
    private var pending: Job? = null

    init {
        scope.launch {
            earbuds.equalizer.collect { device ->
                reported = device
                // Reports that arrive mid-edit are still stored in reported, so a failed write can
                // fall back to the newest one.
                if (device != null && !editing) show(device)
            }
        }
    }

    /** Re-seat the curve on whatever the device has. Never on the listener's input. */
    private fun show(device: EqState) {
        _state.update {
            it.copy(
                frequenciesHz = device.frequenciesHz,
                gains = device.gains,
                presetId = device.matching(presets),
            )
        }
    }

    /** Set one band as the slider reports it. Draws immediately, writes once the hand settles. */
    fun setBand(index: Int, gain: Int) {
        val current = _state.value
        // An index outside the current bands is ignored. Before the device reports, gains is
        // empty, so every band is ignored.
        if (index !in current.gains.indices) return
        // The curve is captured here, so the delayed write sends exactly what was drawn by this
        // call, not whatever the state holds later.
        val edited = current.gains.toMutableList().also { it[index] = clampGain(gain) }
        draw(edited)
        // Cancelling restarts the settle timer. With 350 ms and a slider moving every 100 ms, only
        // the position held for 350 ms is sent.
        pending?.cancel()
        pending = scope.launch {
            delay(settleMillis)
            send(edited)
        }
    }

    /**
     * Apply one of the named starting points — sent at once without waiting to
     * settle, because the listener chose it and expects to hear it.
     */
    fun selectPreset(id: String) {
        val preset = presets.firstOrNull { it.id == id } ?: return
        val current = _state.value
        // Without reported bands there is nothing to adapt the preset onto, so the choice is
        // dropped.
        if (!current.available) return
        val curve = preset.adaptedTo(current.frequenciesHz)
        draw(curve)
        pending?.cancel()
        // Sent without delay, but it still replaces any band write that is waiting to settle.
        pending = scope.launch { send(curve) }
    }

    /** Bring the curve back to the studio preset rather than to whatever the device held before. */
    fun reset() = selectPreset("studio")

    /** Show the curve before it has been written to the device. */
    private fun draw(curve: List<Int>) {
        editing = true
        _state.update {
            it.copy(
                gains = curve,
                presetId = presetIdFor(it.frequenciesHz, curve),
                message = null,
            )
        }
    }

    private fun presetIdFor(frequenciesHz: List<Int>, curve: List<Int>): String? =
        EqState(frequenciesHz, curve).matching(presets)

    private suspend fun send(curve: List<Int>) {
        _state.update { it.copy(saving = true) }
        val result = earbuds.setEqualizer(curve)
        // Editing ends once the write returns, success or failure, so the next device report
        // redraws the curve.
        editing = false
        _state.update {
            if (result.isSuccess) {
                it.copy(saving = false)
            } else {
                it.copy(saving = false, message = EarbudsMessage.EQUALIZER_FAILED)
            }
        }
        // If the device has never reported, the drawn curve stays as it is.
        if (result.isFailure) reported?.let(::show) // redraw the curve the earbuds last reported
    }

    fun dismissMessage() = _state.update { it.copy(message = null) }

    private companion object {
        /** How long a band must rest before the curve is written. */
        const val DEFAULT_SETTLE_MILLIS = 350L
    }
}
