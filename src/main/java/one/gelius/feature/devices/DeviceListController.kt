/*
 * Keeps the device list in a StateFlow and changes it from coroutines launched in the caller's
 * scope. load first fills the list from the cache. It then skips the network while the repository
 * still counts that snapshot as fresh, unless forced. bind and release are dropped while busy is
 * set. Every network action clears the previous message before calling the repository. Results are
 * merged into the current list instead of being refetched, and failures become a DeviceMessage
 * through toMessage.
 */
package one.gelius.feature.devices

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import one.gelius.core.network.asApiError
import one.gelius.core.network.finishedJob

/**
 * Список устройств и действия с ним.
 *
 * Действия запускаются в [scope], переданном снаружи.
 */
class DeviceListController(
    private val repository: DeviceRepository,
    private val scope: CoroutineScope,
) {

    private val _state = MutableStateFlow(DeviceListState())
    val state: StateFlow<DeviceListState> = _state.asStateFlow()

    /**
     * Подгружает список.
     *
     * Сначала показывает то, что уже лежит в кеше, и только потом ходит в сеть.
     * Если список свежий и [force] не задан, в сеть не ходит.
     */
    fun load(force: Boolean = false): Job {
        // The cache is read only while nothing has been loaded yet, so a later load never replaces
        // network data with the cached copy.
        if (!_state.value.loaded) {
            repository.cachedDevices()?.let { cached ->
                _state.update { it.copy(devices = cached.value, loaded = true, updatedAtMillis = cached.atMillis) }
            }
        }
        val updated = _state.value.updatedAtMillis
        // Without force, a snapshot that repository.isFresh accepts for TTL_MILLIS ends the call
        // here, and state is left untouched.
        if (!force && updated != null && repository.isFresh(updated, TTL_MILLIS)) return finishedJob()
        return scope.launch {
            // loading is true only when there is nothing to show yet. busy is set on every fetch,
            // so bind and release are ignored until it finishes.
            _state.update { it.copy(loading = !it.loaded, busy = true, message = null) }
            repository.devices()
                .onSuccess { devices ->
                    _state.update {
                        it.copy(
                            devices = devices,
                            loading = false,
                            busy = false,
                            loaded = true,
                            updatedAtMillis = repository.now(),
                        )
                    }
                }
                .onFailure { cause ->
                    _state.update { it.copy(loading = false, busy = false, message = cause.toMessage()) }
                }
        }
    }

    /** Fetches the list again, fresh or not. */
    fun refresh(): Job = load(force = true)

    fun bind(serialNumber: String, modelCode: String, name: String = "") {
        // A call made while another request runs is dropped, not queued.
        if (_state.value.busy) return

        scope.launch {
            _state.update { it.copy(busy = true, message = null) }
            repository.bind(serialNumber, modelCode, name)
                .onSuccess { gadget ->
                    _state.update { it.copy(devices = listOf(gadget) + it.devices, busy = false, loaded = true) }
                }
                .onFailure { cause ->
                    _state.update { it.copy(busy = false, message = cause.toMessage()) }
                }
        }
    }

    /** Отвязывает устройство. */
    fun release(deviceId: String) {
        if (_state.value.busy) return

        scope.launch {
            _state.update { it.copy(busy = true, message = null) }
            repository.release(deviceId)
                .onSuccess {
                    _state.update { state -> state.copy(devices = state.devices.filterNot { it.id == deviceId }, busy = false) }
                }
                .onFailure { cause ->
                    val message = cause.toMessage()
                    // For example, NOT_FOUND removes the device and leaves the message null. Any
                    // other error keeps the list as it was and shows the message.
                    _state.update { state ->
                        // Устройства уже не было на сервере — убираем его и здесь тоже,
                        // без сообщения об ошибке.
                        val devices = if (message == DeviceMessage.NOT_FOUND) {
                            state.devices.filterNot { it.id == deviceId }
                        } else {
                            state.devices
                        }

                        state.copy(
                            devices = devices,
                            busy = false,
                            message = message.takeIf { it != DeviceMessage.NOT_FOUND },
                        )
                    }
                }
        }
    }

    fun dismissMessage() {
        // Only the message is cleared; the list and the flags stay as they are.
        _state.update { it.copy(message = null) }
    }

    private companion object {
        /** Сколько список считается свежим и не перезапрашивается. */
        const val TTL_MILLIS = 30_000L
    }
}

/**
 * Any failure that asApiError does not turn into an API error, or whose toDeviceMessage gives
 * null, becomes UNEXPECTED.
 */
fun Throwable.toMessage(): DeviceMessage =
    asApiError()?.toDeviceMessage() ?: DeviceMessage.UNEXPECTED
