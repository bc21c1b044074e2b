package one.gelius.feature.support

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import one.gelius.core.network.finishedJob

/**
 * The list of dialogs, loaded through [repository] and treated as fresh
 * for [TTL_MILLIS] after it last landed.
 */
public class TicketListController(
    private val repository: SupportRepository,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow(TicketListState())
    public val state: StateFlow<TicketListState> = _state.asStateFlow()

    private var updatedAtMillis: Long? = null

    /**
     * Ask for the list. Unless [force] is set, a list that is still fresh
     * is kept and an already finished job is returned.
     */
    public fun load(force: Boolean = false): Job {
        // Cached tickets are shown first so the screen is never blank while a request runs.
        showCachedIfNothingIsShown()
        val landed = updatedAtMillis
        // A cached page restores its own landing time, so it can skip the network while fresh.
        if (!force && landed != null && repository.isFresh(landed, TTL_MILLIS)) {
            return finishedJob()
        }
        _state.update { it.copy(loading = true) }
        return scope.launch {
            // On failure, tickets already shown stay; failed is set only when nothing is shown.
            repository.tickets()
                .onSuccess { fresh ->
                    updatedAtMillis = repository.now()
                    // A fresh state also clears the loading and failed flags.
                    _state.update { TicketListState(tickets = fresh) }
                }
                .onFailure { _state.update { it.copy(loading = false, failed = it.tickets == null) } }
        }
    }

    /** Mark the shared page stale without dropping what is on screen. */
    public fun invalidate() {
        // The next load then fetches even if the list is younger than a minute.
        updatedAtMillis = null
    }

    private fun showCachedIfNothingIsShown() {
        if (_state.value.tickets != null) return
        repository.cachedTickets()?.let { cached ->
            updatedAtMillis = cached.atMillis
            _state.update { it.copy(tickets = cached.value) }
        }
    }

    private companion object {
        /**
         * One minute: a load within this span of the last landing is skipped.
         */
        const val TTL_MILLIS = 60_000L
    }
}
