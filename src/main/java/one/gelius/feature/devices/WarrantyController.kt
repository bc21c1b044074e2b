/*
 * Keeps warranty rows in a state flow and refreshes them through the repository, running its
 * coroutines in the given scope. The first load fills the state from the repository cache, then
 * skips the network while the last update time is fresh, unless forced. activate marks one device
 * as in progress and allows only one activation at a time. It then puts the returned row into the
 * list, and any error goes to message until dismissMessage clears it.
 */
package one.gelius.feature.devices

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import one.gelius.core.network.finishedJob

/**
 * Контроллер гарантийных позиций устройств. Корутины запускаются в переданном [scope].
 */
class WarrantyController(
    private val repository: DeviceRepository,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow(WarrantyUiState())
    val state: StateFlow<WarrantyUiState> = _state.asStateFlow()

    /**
     * Set from the cache timestamp or from repository.now() after a successful fetch; while null,
     * load always launches a request.
     */
    private var updatedAtMillis: Long? = null

    /**
     * Загрузить. Сначала отдать кэш, потом — свежее с сервера. [force] обходит TTL.
     */
    fun load(force: Boolean = false): Job {
        if (!_state.value.loaded) {
            repository.cachedWarranty()?.let { cached ->
                _state.update { it.copy(items = cached.value, loaded = true) }
                updatedAtMillis = cached.atMillis
            }
        }
        // When repository.isFresh accepts the last update for TTL_MILLIS (300,000 ms), no request
        // is made and the Job from finishedJob() is returned.
        if (!force && updatedAtMillis?.let { repository.isFresh(it, TTL_MILLIS) } == true) {
            return finishedJob()
        }
        return scope.launch {
            repository.warranty().fold(
                onSuccess = { items ->
                    _state.update {
                        it.copy(items = items, loaded = true, failed = false)
                    }
                    updatedAtMillis = repository.now()
                },
                onFailure = { _ ->
                    _state.update {
                        // A failed refresh keeps the current items; failed turns true only when
                        // the list is empty, so cached rows stay visible.
                        it.copy(loaded = true, failed = it.items.isEmpty())
                    }
                },
            )
        }
    }

    /**
     * Активировать гарантийную позицию [deviceId]. Пока идёт другая активация, вызов игнорируется.
     */
    fun activate(deviceId: String) {
        val current = _state.value
        if (current.activating != null) return
        // Compared against the snapshot read above, so if another update landed after the null
        // check the call returns without launching.
        if (!_state.compareAndSet(
                current,
                current.copy(activating = deviceId, message = null),
            )
        ) {
            return
        }
        scope.launch {
            repository.activateWarranty(deviceId).fold(
                onSuccess = { updated ->
                    _state.update { state ->
                        state.copy(
                            items = state.items.map {
                                // Rows are matched by deviceId; with no match the list stays as it
                                // was, but activating is still cleared.
                                if (it.deviceId == updated.deviceId) updated else it
                            },
                            activating = null,
                        )
                    }
                },
                onFailure = { error ->
                    _state.update { it.copy(activating = null, message = error.toMessage()) }
                },
            )
        }
    }

    fun dismissMessage() {
        _state.update { it.copy(message = null) }
    }

    private companion object {
        const val TTL_MILLIS = 5L * 60_000
    }
}
