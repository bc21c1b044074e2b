package one.gelius.feature.devices

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import one.gelius.protocol.DeviceProfile
import one.gelius.protocol.SettingField
import one.gelius.protocol.SettingsForm
import one.gelius.protocol.gestureSpec
import one.gelius.protocol.settingsForm

/** The value a field is left at until the owner changes it. */
fun SettingField.defaultValue(): JsonElement? = when (this) {
    is SettingField.Toggle -> default?.let(::JsonPrimitive)
    is SettingField.Choice -> default?.let(::JsonPrimitive)
    is SettingField.Text -> default?.let(::JsonPrimitive)
    is SettingField.Range -> default?.let {
        // An integer-only range gives a whole number, so 3.0 becomes 3 and 2.7 is cut to 2, not
        // rounded.
        JsonPrimitive(if (integerOnly) it.toInt() else it)
    }
}

/**
 * Per-device settings controller: holds the settings form and the current
 * value map, saves edits through [DeviceRepository] after a short settle
 * delay, and applies keys handled by a connected device through [DeviceLink].
 */
class DeviceSettingsController(
    private val repository: DeviceRepository,
    private val deviceId: String,
    private val modelCode: String,
    private val scope: CoroutineScope,
    /**
     * Non-null when the device is connected directly. Keys it
     * [DeviceLink.handles] are applied on the device itself.
     */
    val link: DeviceLink? = null,
) {
    private val _state = MutableStateFlow(DeviceSettingsState())
    val state: StateFlow<DeviceSettingsState> = _state.asStateFlow()

    private var applyJob: Job? = null

    /**
     * Forces the next [save] past its dirty-check. Set when an on-device write
     * succeeded, so the new value is also synced to the server.
     */
    private var forceSync = false

    init {
        // Show cached values before the first fetch returns.
        showStored()
        // A connected device's reports are merged into both the current and
        // the server values as they arrive.
        val device = link
        if (device != null) {
            scope.launch {
                // Reports are added to both maps, so a reported key never counts as a user edit.
                device.reported.collect { reported ->
                    _state.update {
                        it.copy(
                            values = it.values + reported,
                            serverValues = it.serverValues + reported,
                        )
                    }
                }
            }
        }
    }

    /** Fetches the settings and merges them into the state. */
    fun load(): Job = scope.launch {
        _state.update { it.copy(loading = true, message = null, saved = false) }
        repository.settings(deviceId, modelCode)
            .onSuccess { data ->
                val profile = data.profile
                val form = profile?.let(DeviceProfile::settingsForm) ?: SettingsForm(emptyList())
                // Values reported by a connected device override the server's.
                val reportedByDevice = link?.reported?.value.orEmpty()
                _state.update { current ->
                    // Unsaved user edits survive the reload; keys handled by the
                    // connected device are not kept as edits.
                    val userEdits = current.values.filterKeys { key ->
                        current.serverValues[key] != current.values[key] &&
                            link?.handles(key) != true
                    }
                    current.copy(
                        form = form,
                        values = data.values + reportedByDevice + userEdits,
                        serverValues = data.values + reportedByDevice,
                        revision = data.revision,
                        loading = false,
                        loaded = true,
                        hasProfile = data.profile != null,
                        gestures = profile?.let(DeviceProfile::gestureSpec),
                    )
                }
            }
            .onFailure { throwable ->
                _state.update { it.copy(loading = false, message = throwable.toMessage().unless(it.ready)) }
            }
        // Push pending edits, or a forced sync, once loaded.
        if (_state.value.loaded && (forceSync || _state.value.dirty)) {
            scheduleApply(settleMillis = 0L)
        }
    }

    /**
     * Fills the state from the repository's cache before anything is loaded,
     * so the form appears without waiting for the network. Values already in
     * the state win over cached ones.
     */
    private fun showStored() {
        // Once a fetch has landed, cached values are older than the state and must not be merged
        // in.
        if (_state.value.loaded) return
        val profile = repository.cachedProfile(modelCode)
        val stored = repository.cachedSettingValues(deviceId)
        if (profile == null && stored == null) return
        _state.update { current ->
            current.copy(
                form = profile?.let(DeviceProfile::settingsForm) ?: current.form,
                values = stored.orEmpty() + current.values,
                serverValues = stored.orEmpty() + current.serverValues,
                gestures = profile?.let(DeviceProfile::gestureSpec) ?: current.gestures,
                hasProfile = current.hasProfile || profile != null,
            )
        }
    }

    /** A missing connection only means "sync later" when the form is already usable. */
    private fun DeviceMessage.unless(usable: Boolean): DeviceMessage =
        if (this == DeviceMessage.NO_CONNECTION && usable) DeviceMessage.SYNC_LATER else this

    /**
     * Records a change and schedules a save after [settleMillis]. Keys the
     * connected device handles are applied on the device instead.
     */
    fun set(key: String, value: JsonElement, settleMillis: Long = 0L) {
        val device = link
        // Device-handled keys never enter values here; they are only added once the device
        // confirms the write.
        if (device != null && device.handles(key)) {
            setOnDevice(device, key, value)
            return
        }
        _state.update { current ->
            current.copy(values = current.values + (key to value), message = null, saved = false)
        }
        scheduleApply(settleMillis)
    }

    /** On/off controls apply immediately. */
    fun setToggle(key: String, value: Boolean) = set(key, JsonPrimitive(value))

    /** Selection controls apply immediately. */
    fun setChoice(key: String, value: String) = set(key, JsonPrimitive(value))

    /** Text writes are coalesced until the user pauses typing. */
    fun setText(key: String, value: String) = set(key, JsonPrimitive(value), TYPING_SETTLE_MILLIS)

    /** Number changes settle briefly so a run of steps becomes one write. */
    fun setNumber(key: String, value: Double, integerOnly: Boolean) =
        set(key, JsonPrimitive(if (integerOnly) value.toInt() else value), DRAG_SETTLE_MILLIS)

    /**
     * Applies a key on the connected device. The value is marked pending
     * while the request is in flight; on success it becomes the current value
     * and a sync is forced, on failure it is dropped and the device is
     * reported as unreachable.
     */
    private fun setOnDevice(device: DeviceLink, key: String, value: JsonElement) {
        _state.update {
            it.copy(
                pendingOnDevice = it.pendingOnDevice + (key to value),
                message = null,
                saved = false,
            )
        }
        scope.launch {
            device.apply(key, value)
                .onSuccess {
                    _state.update {
                        it.copy(
                            values = it.values + (key to value),
                            pendingOnDevice = it.pendingOnDevice - key,
                        )
                    }
                    // Set before scheduling so the next save passes its dirty-check even though
                    // values now match nothing to push beyond this key.
                    forceSync = true
                    scheduleApply(settleMillis = 0L)
                }
                .onFailure {
                    _state.update {
                        it.copy(
                            pendingOnDevice = it.pendingOnDevice - key,
                            message = DeviceMessage.DEVICE_UNREACHABLE,
                        )
                    }
                }
        }
    }

    private fun scheduleApply(settleMillis: Long) {
        // Cancelling the previous job restarts the settle delay, so only the last value in a burst
        // is saved; a save already past its delay keeps running in its own launch.
        applyJob?.cancel()
        applyJob = scope.launch {
            if (settleMillis > 0) delay(settleMillis)
            save()
        }
    }

    /** Releases the device on the server; [onRemoved] runs once it is gone. */
    fun remove(onRemoved: () -> Unit) {
        // Guards against a second release while one is in flight, which could run onRemoved twice.
        if (_state.value.removing) return
        _state.update { it.copy(removing = true, message = null) }
        scope.launch {
            repository.release(deviceId)
                .onSuccess {
                    _state.update { it.copy(removing = false) }
                    onRemoved()
                }
                .onFailure { throwable ->
                    val message = throwable.toMessage()
                    // Already gone on the server is the outcome the user asked for.
                    if (message == DeviceMessage.NOT_FOUND) {
                        _state.update { it.copy(removing = false) }
                        onRemoved()
                    } else {
                        _state.update { it.copy(removing = false, message = message) }
                    }
                }
        }
    }

    /** Drops unsaved edits by returning to the last server values. */
    fun revert() {
        // Device-handled keys are not reverted here since their values follow the device reports.
        _state.update { it.copy(values = it.serverValues, message = null, saved = false) }
    }

    /** Pushes the whole value set as one write. */
    fun save() {
        val snapshot = _state.value
        // The snapshot is taken before launching, so later edits are not in this write; they stay
        // dirty and are pushed by the next scheduled save. A save already in flight makes this
        // call return without writing.
        if ((!snapshot.dirty && !forceSync) || snapshot.saving || !snapshot.loaded) return
        // Cleared before the write starts; a forced sync that fails is not retried by itself.
        forceSync = false
        scope.launch {
            _state.update { it.copy(saving = true, message = null, saved = false) }
            repository.saveSettings(deviceId, modelCode, snapshot.values, snapshot.revision)
                .onSuccess { saved ->
                    _state.update {
                        // Edits made while this write was in flight stay on top of the saved values.
                        val newer = it.values.filterKeys { key -> it.values[key] != snapshot.values[key] }
                        it.copy(
                            values = saved.values + newer,
                            serverValues = saved.values,
                            revision = saved.revision,
                            saving = false,
                            saved = true,
                        )
                    }
                    // Push edits that arrived while this write was in flight.
                    if (_state.value.dirty) save()
                }
                .onFailure { throwable ->
                    onSaveFailed(throwable.toMessage(), snapshot.values, snapshot.serverValues)
                }
        }
    }

    /**
     * Reports a failed save. When another surface saved first, the newer
     * server values are fetched and adopted as the baseline, with the user's
     * unsaved changes kept on top.
     */
    private suspend fun onSaveFailed(
        message: DeviceMessage,
        attempted: Map<String, JsonElement>,
        base: Map<String, JsonElement>,
    ) {
        if (message != DeviceMessage.SETTINGS_CHANGED_ELSEWHERE) {
            // A missing connection becomes "sync later" only when the form is ready, keeping the
            // edits in place.
            _state.update { it.copy(saving = false, message = message.unless(it.ready)) }
            return
        }
        repository.settings(deviceId, modelCode)
            .onSuccess { data ->
                // Keep only what the user actually edited (changed vs. the loaded base).
                val unsaved = attempted.filterKeys { base[it] != attempted[it] }
                _state.update {
                    it.copy(
                        values = data.values + unsaved,
                        serverValues = data.values,
                        revision = data.revision,
                        saving = false,
                        message = DeviceMessage.SETTINGS_CHANGED_ELSEWHERE,
                    )
                }
            }
            .onFailure {
                // With the refetch failed the old revision is kept, so a retry may hit the same
                // conflict.
                _state.update { it.copy(saving = false, message = DeviceMessage.SETTINGS_CHANGED_ELSEWHERE) }
            }
    }

    fun dismissMessage() = _state.update { it.copy(message = null) }

    private companion object {
        /** Enough for a burst of stepper taps to collapse into one write. */
        const val DRAG_SETTLE_MILLIS = 400L

        /** Enough for a keyboard pause to count as an intentional commit. */
        const val TYPING_SETTLE_MILLIS = 900L
    }

}
