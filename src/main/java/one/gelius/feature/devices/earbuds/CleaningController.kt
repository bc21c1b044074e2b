package one.gelius.feature.devices.earbuds

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The cleaning routines as ONE cancellable sequence.
 *
 *  - Starting a routine sets [state] to running (with its countdown) immediately, then launches an
 *    async job that synthesizes the tone and hands it to the [TonePlayer]. While it plays, the
 *    countdown ticks down each second.
 *  - [stop] cancels the audio job and resets the countdown to idle.
 *  - A player failure (or a missing player) sets the [EarbudsMessage.AUDIO_UNAVAILABLE] message;
 *    without a player the routine never starts.
 *
 * @param renderOn where the samples are *computed* before they are handed to the player. Defaults
 *   to [Dispatchers.Default] so the synthesis stays off the main thread.
 */
class CleaningController(
    private val player: TonePlayer?,
    private val scope: CoroutineScope,
    private val specs: Map<CleaningKind, ToneSpec> = DEFAULT_SPECS,
    private val renderOn: CoroutineContext = Dispatchers.Default,
) {
    private val _state = MutableStateFlow(CleaningState())
    val state: StateFlow<CleaningState> = _state.asStateFlow()
    private var job: Job? = null

    fun start(kind: CleaningKind) {
        val spec = specs[kind] ?: return
        // One routine at a time: if one is already running, keep it.
        val current = _state.value
        if (current.running != null) return
        // No player: report audio as unavailable instead of starting.
        if (player == null) {
            _state.update { it.copy(message = EarbudsMessage.AUDIO_UNAVAILABLE) }
            return
        }
        // The state is claimed atomically, so a second start racing from the same idle state loses
        // and returns without launching a duplicate job.
        if (!_state.compareAndSet(current, CleaningState(kind, spec.seconds))) return
        job =
            scope.launch {
                // The countdown is a sibling task so a long render doesn't stall the ticker.
                val ticker = launch { tick() }
                try {
                    // The render runs off the caller's context, and the ticker keeps counting
                    // meanwhile.
                    val samples = withContext(renderOn) { ToneSynth.render(spec) }
                    player.play(samples, spec.sampleRate)
                    // Success, failure and cancellation each end in an idle state, so the running
                    // flag never sticks after the job ends.
                    _state.value = CleaningState()
                } catch (ce: CancellationException) {
                    _state.value = CleaningState()
                    // A cancellation must be rethrown, or the coroutine would look like it
                    // finished normally. It is caught before Exception so it is not reported as an
                    // audio failure.
                    throw ce
                } catch (ex: Exception) {
                    _state.value = CleaningState(message = EarbudsMessage.AUDIO_UNAVAILABLE)
                } finally {
                    // The ticker is a child of this job and is stopped once playback ends,
                    // whatever the outcome.
                    ticker.cancel()
                }
            }
    }

    /** Counts down one second at a time while seconds are left. */
    private suspend fun tick() {
        // The loop ends at zero even if playback runs longer than spec.seconds.
        while (_state.value.secondsLeft > 0) {
            delay(MILLIS_PER_SECOND)
            // After a stop the state is idle, so the ticker leaves it untouched rather than
            // reviving a countdown.
            _state.update { if (it.running != null) it.copy(secondsLeft = (it.secondsLeft - 1).coerceAtLeast(0)) else it }
        }
    }

    /** Stop the routine: cancel the audio job and reset the countdown to idle. */
    fun stop() {
        job?.cancel()
        job = null
        // The state is reset here as well as in the job's handler, so the screen goes idle
        // immediately, not once the cancellation lands.
        _state.value = CleaningState()
    }

    /** Clears the current message. */
    fun dismissMessage() {
        _state.update { it.copy(message = null) }
    }

    companion object {
        private const val MILLIS_PER_SECOND = 1000L

        /** Default tones: water is a 165 Hz tone; dust a 200→4000 Hz sweep. */
        val DEFAULT_SPECS: Map<CleaningKind, ToneSpec> =
            mapOf(
                CleaningKind.WATER to
                    ToneSpec(startHz = 165.0, seconds = 20),
                CleaningKind.DUST to
                    ToneSpec(startHz = 200.0, endHz = 4000.0, seconds = 20),
            )
    }
}
