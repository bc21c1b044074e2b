package one.gelius.feature.devices.earbuds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Orchestrates the "last known location" of an earbuds case. Starts from the
 * persisted [store] and updates it on [capture], which retrieves a fresh fix in
 * the background: on success it persists and shows it, on failure it keeps the
 * previous location and marks [LastSeenState.unavailable].
 */
class LastSeenTracker(
    private val deviceKey: String,
    private val location: LocationProvider,
    private val store: LastSeenStore,
    private val scope: CoroutineScope,
) {

    /**
     * The persisted location is read synchronously during construction, so state has its starting
     * value before any capture runs.
     */
    private val _state = MutableStateFlow(LastSeenState(fix = store.load(deviceKey)))
    val state: StateFlow<LastSeenState> = _state.asStateFlow()

    /**
     * Starts a location capture in the background. If one is already in progress,
     * calling again is ignored (no queue of repeated locations). Returns
     * immediately; the result is published in [state].
     */
    fun capture() {
        val current = _state.value
        // This is only a cheap early exit; the compareAndSet below is what actually prevents two
        // overlapping captures.
        if (current.refreshing) return
        // Atomic: only one capture wins the race even under concurrent calls.
        if (!_state.compareAndSet(current, current.copy(refreshing = true, unavailable = false))) return

        scope.launch {
            val fix = location.current()
            if (fix == null) {
                // Previous location remains unchanged; we only signal the error.
                _state.update { it.copy(refreshing = false, unavailable = true) }
            } else {
                // The fix is persisted before it is published, so anything shown in state is
                // already in the store.
                store.save(deviceKey, fix)
                // Building a fresh state clears both refreshing and error in one step, so a
                // successful fix also wipes an earlier failure.
                _state.update { LastSeenState(fix = fix) }
            }
        }
    }
}
