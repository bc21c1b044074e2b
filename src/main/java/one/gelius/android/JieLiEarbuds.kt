package one.gelius.android

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.device.eq.EqInfo
import com.jieli.bluetooth.bean.response.ADVInfoResponse
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import one.gelius.feature.devices.earbuds.EarbudsBattery
import one.gelius.feature.devices.earbuds.EarbudsControl
import one.gelius.feature.devices.earbuds.EqReference
import one.gelius.feature.devices.earbuds.EqState
import one.gelius.feature.devices.earbuds.KeyBinding
import one.gelius.feature.devices.earbuds.clampGain
import one.gelius.feature.devices.earbuds.readingOrNull

/**
 * [EarbudsControl] for JieLi earbuds. Holds only the latest reading and filters reply echoes.
 */
class JieLiEarbuds(
    private val controller: () -> RCSPController?,
    private val device: () -> BluetoothDevice?,
    private val log: (String) -> Unit,
) : EarbudsControl {

    private val _battery = MutableStateFlow<EarbudsBattery?>(null)
    override val battery: StateFlow<EarbudsBattery?> = _battery.asStateFlow()

    private val _equalizer = MutableStateFlow<EqState?>(null)
    override val equalizer: StateFlow<EqState?> = _equalizer.asStateFlow()

    /** null — game mode state unknown. */
    private val _gameMode = MutableStateFlow<Boolean?>(null)
    override val gameMode: StateFlow<Boolean?> = _gameMode.asStateFlow()

    private val _gestures = MutableStateFlow<List<KeyBinding>?>(null)
    override val gestures: StateFlow<List<KeyBinding>?> = _gestures.asStateFlow()

    private val echoes = EchoFilter()

    /** Whether a find is playing; set by [startFind] and [stopFind], read by [quietThen]. */
    @Volatile private var searching = false

    /** Requests the full settings snapshot and the equalizer; the settings reply goes to
     *  [onSettings]. */
    override fun refresh() {
        val rcsp = controller() ?: return
        val target = device() ?: return
        // Marks that a settings reply is wanted, so the echo filter can tell it apart from a
        // repeat of the state already applied.
        echoes.expect()
        rcsp.getDeviceSettingsInfo(target, ALL_SETTINGS, object : OnRcspActionCallback<ADVInfoResponse> {
            override fun onSuccess(btDevice: BluetoothDevice?, result: ADVInfoResponse?) {
                if (result != null) onSettings(result)
            }

            override fun onError(btDevice: BluetoothDevice?, error: BaseError?) {
                log("settings: error ${error.describe()}")
            }
        })
        // The equalizer reply is only logged here; [onEq] receives the data through another path.
        rcsp.getEqInfo(target, logging("get equalizer"))
    }

    /** A prior device's state must not outlive the connection: the next [refresh]
     *  must apply unconditionally. */
    fun clear() {
        // Resetting the echo filter first keeps the next device's first snapshot from being
        // dropped as a repeat of the old one.
        echoes.reset()
        _battery.value = null
        _equalizer.value = null
        _gameMode.value = null
        _gestures.value = null
    }

    fun onSettings(info: ADVInfoResponse) {
        val snapshot = listOf(
            info.leftDeviceQuantity, info.rightDeviceQuantity, info.chargingBinQuantity,
            info.isLeftCharging, info.isRightCharging, info.isDeviceCharging,
            info.workModel, gesturesOf(info),
        )
        // The snapshot covers every field this method applies, so a repeat of an already applied
        // state returns before any flow is written or any line is logged.
        if (echoes.isEcho(snapshot)) return
        _battery.value = batteryOf(info)
        // Work model 2 is game mode and 1 is normal, matching GAME_PAYLOAD and NORMAL_PAYLOAD; any
        // other value leaves game mode unknown.
        _gameMode.value = when (info.workModel) {
            2 -> true
            1 -> false
            else -> null
        }
        _gestures.value = gesturesOf(info)
        log("settings: battery ${_battery.value}, work mode ${info.workModel}")
        // Raw levels and charging flags, as reported.
        log(
            "battery raw L/R/case: ${info.leftDeviceQuantity}/${info.rightDeviceQuantity}/" +
                "${info.chargingBinQuantity}, charging ${info.isLeftCharging}/" +
                "${info.isRightCharging}/${info.isDeviceCharging}",
        )
        log("touch controls (key/action/function): ${describeGestures(_gestures.value)}")
    }

    fun onEq(info: EqInfo?) {
        val state = info?.let { stateOf(it) }
        // A null EqInfo, or one that [stateOf] cannot turn into a state, keeps the previous
        // equalizer value.
        if (state == null) {
            log("equalizer: unusable (${info?.count} bands)")
            return
        }
        _equalizer.value = state
        log("equalizer: ${state.gains}")
    }

    /** Overall level from the global progress: only if the settings left both sides unknown
     *  (a second source must not override a per-side one). */
    fun onOverall(percent: Int) = _battery.update { current ->
        val known = current ?: EarbudsBattery()
        // A per-side reading from the settings wins; the overall level only fills in when both
        // sides are unknown.
        if (known.left != null || known.right != null) return@update known
        known.copy(overall = readingOrNull(percent, charging = false))
    }

    override suspend fun setEqualizer(gains: List<Int>): Result<Unit> {
        // Writing needs the frequencies from a prior equalizer read, so nothing can be set before
        // [onEq] has delivered a usable state.
        val current = _equalizer.value ?: return Result.failure(
            IllegalStateException("Equalizer not known yet."),
        )
        // The band count must match the known frequencies, since the write pairs each gain with
        // the frequency at the same index.
        if (gains.size != current.frequenciesHz.size) return Result.failure(
            IllegalArgumentException("Expected ${current.frequenciesHz.size} bands."),
        )
        return writeEqualizer(current, gains)
    }

    private suspend fun writeEqualizer(current: EqState, gains: List<Int>): Result<Unit> {
        val info = EqInfo(
            6,
            gains.map { clampGain(it).toByte() }.toByteArray(),
            current.frequenciesHz.toIntArray(),
        )
        val result = act("set equalizer") { rcsp, target, done ->
            rcsp.configEqInfo(target, info, done)
        }
        if (result.isSuccess) {
            // The cached state stores the clamped gains, so it matches what was written to the
            // earbuds rather than what the caller asked for.
            _equalizer.value = current.copy(gains = gains.map(::clampGain))
        }
        return result
    }

    override suspend fun setGameMode(enabled: Boolean): Result<Unit> {
        val payload = byteArrayOf(if (enabled) GAME_PAYLOAD else NORMAL_PAYLOAD)
        val result = actInt("set game mode") { rcsp, target, done ->
            rcsp.modifyDeviceSettingsInfo(target, WORK_MODE_SETTING, payload, done)
        }
        // Local state changes only after the earbuds confirm; on an error or a timeout the
        // previous value stays.
        if (result.isSuccess) _gameMode.value = enabled
        return result
    }

    /** Writes the whole set of bindings back at once. */
    override suspend fun setGestures(bindings: List<KeyBinding>): Result<Unit> {
        val keys = bindings.map { binding ->
            ADVInfoResponse.KeySettings().apply {
                setKeyNum(binding.key)
                setAction(binding.action)
                setFunction(binding.function)
            }
        }
        val result = actInt("set touch controls") { rcsp, target, done ->
            rcsp.configKeySettings(target, keys, done)
        }
        // The stored bindings are the caller's list, replaced as a whole, matching the write of
        // every key at once.
        if (result.isSuccess) _gestures.value = bindings
        return result
    }

    override suspend fun startFind(): Result<Unit> {
        val result = act("start find") { rcsp, target, done ->
            rcsp.searchDev(
                target,
                1,
                0,
                0,
                1,
                done,
            )
        }
        // Only a confirmed start marks a find as playing, so [quietThen] does not send a stop for
        // a find that never started.
        if (result.isSuccess) searching = true
        return result
    }

    override suspend fun stopFind(): Result<Unit> {
        val result = act("stop find") { rcsp, target, done ->
            rcsp.stopSearchDevice(target, done)
        }
        if (result.isSuccess) searching = false
        return result
    }

    /** If a find is playing, stops it first and runs [then] once the stop is answered or
     *  [QUIET_GRACE_MILLIS] have passed, whichever comes first; otherwise runs [then] at once. */
    fun quietThen(then: () -> Unit) {
        val rcsp = controller()
        val target = device()
        if (!searching || rcsp == null || target == null) {
            then()
            return
        }
        // Cleared before the stop is sent, so a second call while the stop is pending runs its
        // action at once instead of stopping again.
        searching = false // a second call does not stop again.
        // The stop reply and the grace timer both call finish; the flag makes [then] run exactly
        // once, whichever fires first.
        val done = AtomicBoolean(false)
        val finish = {
            if (done.compareAndSet(false, true)) then()
        }
        rcsp.stopSearchDevice(target, object : OnRcspActionCallback<Boolean> {
            override fun onSuccess(btDevice: BluetoothDevice?, result: Boolean?) = finish()
            override fun onError(btDevice: BluetoothDevice?, error: BaseError?) = finish()
        })
        // Fallback for earbuds that never answer the stop.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, QUIET_GRACE_MILLIS)
    }

    /** Runs a device command with a timeout and turns its callback into a [Result]. */
    private suspend fun act(
        what: String,
        call: (RCSPController, BluetoothDevice, OnRcspActionCallback<Boolean>) -> Unit,
    ): Result<Unit> = await(what) { rcsp, target, done ->
        call(rcsp, target, resultOf(what, done))
    }

    /**
     * Same as [act], for commands whose callback reports an Int.
     */
    private suspend fun actInt(
        what: String,
        call: (RCSPController, BluetoothDevice, OnRcspActionCallback<Int>) -> Unit,
    ): Result<Unit> = await(what) { rcsp, target, done ->
        call(rcsp, target, resultOf(what, done))
    }

    private suspend fun await(
        what: String,
        start: (RCSPController, BluetoothDevice, (Result<Unit>) -> Unit) -> Unit,
    ): Result<Unit> {
        val rcsp = controller()
        val target = device()
        // Fails before any command is sent when there is no controller or no device.
        if (rcsp == null || target == null) return Result.failure(IllegalStateException("Not ready."))
        // On timeout the coroutine is cancelled, so a late device callback sees an inactive
        // continuation and is dropped instead of resuming twice.
        val result = withTimeoutOrNull(COMMAND_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine<Result<Unit>> { continuation ->
                start(rcsp, target) { result ->
                    if (continuation.isActive) continuation.resume(result)
                }
            }
        }
        // Logs the wait in whole seconds: 5 000 ms / 1 000 = 5 s.
        if (result == null) log("$what: no answer in ${COMMAND_TIMEOUT_MILLIS / MILLIS_PER_SECOND} s")
        return result ?: Result.failure(IllegalStateException("The earbuds did not answer."))
    }

    /**
     * Adapts any reply type into a Result; only success or error matters, and the payload is
     * ignored.
     */
    private fun <T> resultOf(
        what: String,
        done: (Result<Unit>) -> Unit,
    ) = object : OnRcspActionCallback<T> {
        override fun onSuccess(btDevice: BluetoothDevice?, result: T?) {
            log("$what: ok")
            done(Result.success(Unit))
        }

        override fun onError(btDevice: BluetoothDevice?, error: BaseError?) {
            log("$what: error ${error.describe()}")
            done(Result.failure(IllegalStateException(error.describe())))
        }
    }

    private fun logging(what: String) = object : OnRcspActionCallback<Boolean> {
        override fun onSuccess(btDevice: BluetoothDevice?, result: Boolean?) = log("$what: ok")

        override fun onError(btDevice: BluetoothDevice?, error: BaseError?) =
            log("$what: error ${error.describe()}")
    }

    private fun BaseError?.describe(): String =
        if (this == null) "unknown" else "code $code/$subCode"

    private companion object {
        /** 0xFF bit mask: every settings field. */
        const val ALL_SETTINGS = 255
        const val COMMAND_TIMEOUT_MILLIS = 5_000L
        /** Fallback wait in [quietThen] for earbuds that never answer the stop. */
        const val QUIET_GRACE_MILLIS = 1_500L
        const val MILLIS_PER_SECOND = 1_000L
        /** Setting ID of the work mode. */
        const val WORK_MODE_SETTING = 5
        const val NORMAL_PAYLOAD: Byte = 1
        const val GAME_PAYLOAD: Byte = 2
    }
}

/**
 * Mappings from the JieLi SDK's models to the feature model ([EarbudsBattery],
 * [EqState], [KeyBinding]).
 */

/**
 * Battery figures for the left pod, the right pod and the case. Each raw quantity
 * goes to [readingOrNull] together with its charging flag.
 */
internal fun batteryOf(info: ADVInfoResponse): EarbudsBattery =
    EarbudsBattery(
        readingOrNull(info.leftDeviceQuantity, info.isLeftCharging),
        readingOrNull(info.rightDeviceQuantity, info.isRightCharging),
        readingOrNull(info.chargingBinQuantity, info.isDeviceCharging),
    )

/**
 * The device's EQ. The gain count picks the frequencies: the device's own list when
 * it has as many entries, else the reference bands when the count matches theirs,
 * and anything else stays unknown so no frequency gets shown against the wrong gain.
 */
internal fun stateOf(info: EqInfo): EqState? {
    // A device that reports no gains gives no EQ state at all.
    val gains = info.value ?: return null
    // A missing frequency list counts as empty, so only the reference bands can then match.
    val listed = info.freqs?.toList() ?: emptyList()
    val freqs = when {
        // The device's own list wins whenever its size fits, even if the reference size fits too.
        listed.size == gains.size -> listed
        // The reference bands are used only when their count equals the gain count.
        gains.size == EqReference.FREQUENCIES_HZ.size -> EqReference.FREQUENCIES_HZ
        else -> return null
    }
    // Gains are clamped one by one; the frequencies pass through unchanged.
    return EqState(frequenciesHz = freqs, gains = gains.map { clampGain(it.toInt()) })
}

/** The device's key bindings, or null when it reports none. */
internal fun gesturesOf(info: ADVInfoResponse): List<KeyBinding>? =
    info.keySettingsList
        ?.map { KeyBinding(it.keyNum, it.action, it.function) }
        ?.takeIf { it.isNotEmpty() }

/** One line summarising a device's bindings. */
internal fun describeGestures(bindings: List<KeyBinding>?): String =
    bindings?.joinToString { "${it.key}/${it.action}/${it.function}" } ?: "none"
