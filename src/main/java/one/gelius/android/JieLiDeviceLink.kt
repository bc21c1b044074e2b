/*
 * Keeps one pair of RCSP earbuds at a fixed address connected and publishes link state, reported
 * settings and a rolling log as StateFlows. connect() launches a session coroutine that runs
 * open(): it starts the SDK, resolves the device, registers both callback objects, then either
 * declares the link ready at once or calls connectDevice and waits for onRcspInit under a timeout.
 * Every SDK callback is filtered through mine() and feeds voice modes and battery into the flows,
 * or forwards EQ and settings to JieLiEarbuds. apply() routes game mode to those rich controls and
 * noise mode to a setCurrentVoiceMode call awaited with a timeout, while DropPolicy decides what
 * an unrequested disconnect does.
 */
package one.gelius.android

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import com.jieli.bluetooth.bean.BluetoothOption
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.base.VoiceMode
import com.jieli.bluetooth.bean.device.eq.EqInfo
import com.jieli.bluetooth.bean.device.status.BatteryInfo
import com.jieli.bluetooth.bean.response.ADVInfoResponse
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import one.gelius.core.ble.BleError
import one.gelius.feature.devices.DeviceLink
import one.gelius.feature.devices.LinkFailure
import one.gelius.feature.devices.LinkState
import one.gelius.feature.devices.earbuds.EarbudsControl

/**
 * [DeviceLink] for earbuds that talk JieLi's RCSP protocol.
 *
 * `connectDevice` only opens the Bluetooth LE link; the SDK then reports
 * the RCSP initialisation separately. Commands need that report, so
 * "connected" here means *that* report, not the link being up. If it
 * never arrives, a timeout gives up on the attempt.
 */
class JieLiDeviceLink(
    context: Context,
    private val address: String,
    private val scope: CoroutineScope,
) : DeviceLink {

    private val appContext = context.applicationContext

    /**
     * Starts as Connecting even before connect() is called, and connectAfter resets it to
     * Connecting on every attempt.
     */
    private val _state = MutableStateFlow<LinkState>(LinkState.Connecting)
    override val state: StateFlow<LinkState> = _state.asStateFlow()

    /**
     * Written by the game-mode collector and by onCurrentVoiceMode, each time as a whole new map
     * built with +.
     */
    internal val _reported = MutableStateFlow<Map<String, JsonElement>>(emptyMap())
    override val reported: StateFlow<Map<String, JsonElement>> = _reported.asStateFlow()

    /**
     * Only ever extended through log(), which caps it at MAX_LOG_LINES.
     */
    private val _traffic = MutableStateFlow<List<String>>(emptyList())
    override val traffic: StateFlow<List<String>> = _traffic.asStateFlow()

    /**
     * Any other key is rejected by prepare(), so apply() fails for it.
     */
    override fun handles(key: String): Boolean = key == "noise_mode" || key == "game_mode"

    /**
     * Set on each open() by resolveTarget, including to null when the address does not resolve;
     * JieLiEarbuds reads it through a lambda, so it always sees the current value.
     */
    private var device: BluetoothDevice? = null
    /**
     * The running connect coroutine; connectAfter cancels it first, which also cuts short its
     * timeout delay so an old attempt cannot fail a newer one.
     */
    private var session: Job? = null

    /**
     * True only while `connectDevice`'s own `RCSP_INIT` report is
     * expected. [onRcspInit] also fires for late or unrelated reports,
     * and those must not be mistaken for the answer to the current
     * attempt.
     */
    @Volatile private var awaitingInit = false

    /** How many times the initialisation has been retried since [connect]. */
    private var initRetries = 0

    /** When the link last became ready; used to report how long it lasted. */
    private var readyAtMillis: Long = 0L

    /**
     * Replaced by each onVoiceModeList report and read by prepare() to pick the VoiceMode object
     * to send.
     */
    @Volatile private var offeredModes: List<VoiceMode> = emptyList()

    /**
     * Given function references rather than values, so the controller and device it uses are
     * looked up at call time, not captured now.
     */
    private val richControls = JieLiEarbuds(
        ::controllerOrNull,
        { device },
        ::log,
    )

    override val earbuds: EarbudsControl = richControls

    init {
        // Mirror the game mode switch into the reported values.
        scope.launch {
            // Runs for the life of scope; each emitted value overwrites the game_mode entry, so
            // the reported map follows the switch.
            richControls.gameMode.collect { on ->
                _reported.update { it + (GAME_MODE to JsonPrimitive(on)) }
            }
        }
    }

    // ---- callbacks ----------------------------------------------------------

    private val rcspCallback = object : OnRcspCallback() {

        // Order matters: success is accepted even when no attempt is waiting, and only failures
        // are checked against awaitingInit. With MAX_INIT_RETRIES = 2, three transient refusals in
        // a row give retries 1 and 2 and then a failure.
        override fun onRcspInit(dev: BluetoothDevice?, code: Int) {
            if (!mine(dev)) return
            log("RCSP init: code ${JieLiCodes.describe(code)}")
            when {
                // --- Success: the only answer that counts.
                code == 0 -> dev?.let { ready(it) }

                // --- A report for some other session. ---
                !awaitingInit -> log("  late report, not about the attempt in progress")

                // --- A transient refusal: try again after a pause, a
                // limited number of times. ---
                JieLiCodes.isTransient(code) && initRetries < MAX_INIT_RETRIES -> {
                    // Cleared before the pause, so a report arriving during the retry delay is
                    // logged as late; the next open() sets it again.
                    awaitingInit = false
                    initRetries++
                    log(
                        "  earbuds slow to answer: trying again " +
                            "($initRetries of $MAX_INIT_RETRIES)",
                    )
                    // connectAfter cancels the session that is still waiting out
                    // CONNECT_TIMEOUT_MILLIS, so that stale timeout never fires.
                    connectAfter(INIT_RETRY_DELAY_MILLIS)
                }

                // --- Not asking again. ---
                else -> {
                    awaitingInit = false
                    fail(
                        LinkFailure.Refused(
                            BleError.Unknown(
                                "RCSP init failed, code ${JieLiCodes.describe(code)}",
                            ),
                        ),
                    )
                }
            }
        }

        // Only status 0 and 2 change anything; every other value is just logged.
        override fun onConnectStateChange(dev: BluetoothDevice?, status: Int) {
            if (!mine(dev)) return
            log("connection state $status")
            when (status) {
                0 -> onDisconnected()
                2 -> fail(LinkFailure.Refused(BleError.DeviceUnreachable))
            }
        }

        override fun onRcspError(dev: BluetoothDevice?, error: BaseError?) {
            if (mine(dev)) log("RCSP error ${describe(error)}")
        }
    }

    private val dropPolicy = DropPolicy()

    private val events = object : BTRcspEventCallback() {

        override fun onVoiceModeList(dev: BluetoothDevice?, modes: List<VoiceMode>?) {
            if (!mine(dev)) return
            // A null list becomes empty, and the copy keeps later changes to the SDK's list out of
            // offeredModes.
            offeredModes = modes.orEmpty().toList()
            log("modes offered: ${offeredModes.map { it.mode }}")
        }

        override fun onCurrentVoiceMode(dev: BluetoothDevice?, mode: VoiceMode?) {
            if (!mine(dev)) return
            mode ?: return
            log("current mode ${mode.mode}")
            // Invalid modes are logged but never reach the reported map.
            if (VoiceMode.isValidMode(mode.mode)) {
                // Stored as a string; prepare() reads the content back as an Int, so "2" and 2
                // both round-trip.
                _reported.update { it + ("noise_mode" to JsonPrimitive(mode.mode.toString())) }
            }
        }

        override fun onEqChange(dev: BluetoothDevice?, eqInfo: EqInfo?) {
            if (mine(dev)) richControls.onEq(eqInfo)
        }

        override fun onDeviceSettingsInfo(dev: BluetoothDevice?, type: Int, info: ADVInfoResponse?) {
            if (mine(dev) && info != null) richControls.onSettings(info)
        }

        override fun onBatteryChange(dev: BluetoothDevice?, batteryInfo: BatteryInfo?) {
            if (!mine(dev)) return
            batteryInfo ?: return
            log("battery ${batteryInfo.battery}")
            richControls.onOverall(batteryInfo.battery)
            // The battery level reaches state only while Connected; otherwise only the rich
            // controls and the log get it.
            val connected = _state.value as? LinkState.Connected
            if (connected != null) {
                _state.value = connected.copy(batteries = listOf(batteryInfo.battery))
            }
        }
    }

    // ---- lifecycle ----------------------------------------------------------

    override fun connect() {
        // Only an explicit connect resets the retry count; retries and reconnects go through
        // connectAfter and keep it.
        initRetries = 0
        connectAfter(0L)
    }

    private fun connectAfter(delayMillis: Long) {
        session?.cancel()
        // Set before the coroutine starts, so the timeout check in open() and onDisconnected both
        // see the attempt as in progress.
        _state.value = LinkState.Connecting
        session = scope.launch {
            if (delayMillis > 0) delay(delayMillis)
            open()
        }
    }

    /**
     * Clearing awaitingInit makes any later init report count as late; state is left as it is.
     */
    override fun close() {
        awaitingInit = false
        session?.cancel()
        session = null
        // If the SDK was never started there are no callbacks to remove.
        val controller = controllerOrNull() ?: return
        richControls.quietThen {
            // Removal errors are swallowed; the removal runs inside richControls.quietThen.
            runCatching {
                controller.unregisterOnRcspCallback(rcspCallback)
                controller.removeBTRcspEventCallback(events)
            }
        }
    }

    override suspend fun apply(key: String, value: JsonElement): Result<Unit> {
        if (key == "game_mode") return applyGameMode(value)
        return applyMode(key, value)
    }

    /** Game mode goes through the rich controls, not the voice-mode command. */
    private suspend fun applyGameMode(value: JsonElement): Result<Unit> {
        // booleanOrNull reads the primitive's content, so both true and the string "true" are
        // accepted.
        val enabled = (value as? JsonPrimitive)?.booleanOrNull
            ?: return Result.failure(IllegalArgumentException("Not a switch value: $value"))
        return if (_state.value is LinkState.Connected) {
            richControls.setGameMode(enabled)
        } else {
            Result.failure(IllegalStateException("Not connected."))
        }
    }

    private suspend fun applyMode(key: String, value: JsonElement): Result<Unit> {
        // require, check and error in prepare() throw, and this turns every one of them into a
        // failed Result instead.
        val req = runCatching { prepare(key, value) }.getOrElse { return Result.failure(it) }
        // On timeout the suspended send is cancelled and null comes back; 5_000 / 1_000 gives "5
        // s" in the log.
        val done = withTimeoutOrNull(COMMAND_TIMEOUT_MILLIS) { send(req) }
        if (done == null) log("set mode ${req.mode}: no answer in ${COMMAND_TIMEOUT_MILLIS / MILLIS_PER_SECOND} s")
        return done ?: Result.failure(IllegalStateException("The earbuds did not answer."))
    }

    private fun prepare(key: String, value: JsonElement): ModeRequest {
        require(handles(key)) { "$key is not a device setting." }
        check(_state.value is LinkState.Connected) { "Not connected." }
        // Any primitive whose content parses as an Int is accepted; "x", null or a JSON object
        // fail the next require.
        val mode = (value as? JsonPrimitive)?.contentOrNull?.toIntOrNull()
        require(mode != null && VoiceMode.isValidMode(mode)) { "Not a listening mode: $value" }
        // Prefer the mode object the earbuds offered; build one only if
        // it is not in the list.
        val template = offeredModes.firstOrNull { it.mode == mode }
            ?: VoiceMode().setMode(mode)
        // error() throws IllegalStateException, which applyMode's runCatching turns into a
        // failure.
        val controller = controllerOrNull() ?: error("SDK not ready.")
        val dev = device ?: error("No device.")
        return ModeRequest(controller, dev, template)
    }

    /** Sends the mode and suspends until the earbuds answer. */
    private suspend fun send(req: ModeRequest): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            req.controller.setCurrentVoiceMode(
                req.target,
                req.template,
                object : OnRcspActionCallback<Boolean> {
                    // isActive guards against resuming after the timeout cancelled the wait, or
                    // after an earlier answer already resumed it.
                    override fun onSuccess(dev: BluetoothDevice?, ok: Boolean?) {
                        log("set mode ${req.mode}: ok")
                        if (continuation.isActive) {
                            continuation.resume(Result.success(Unit))
                        }
                    }

                    override fun onError(dev: BluetoothDevice?, error: BaseError?) {
                        log("set mode ${req.mode}: error ${describe(error)}")
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(IllegalStateException(describe(error))))
                        }
                    }
                },
            )
        }

    /**
     * Bundles what prepare() checked, so send() does not read the mutable fields again after the
     * checks.
     */
    private class ModeRequest(
        val controller: RCSPController,
        val target: BluetoothDevice,
        val template: VoiceMode,
    ) {
        val mode: Int get() = template.mode
    }

    // ---- connecting ---------------------------------------------------------

    internal suspend fun open() {
        // Both helpers call fail() themselves on error, so open() only has to stop.
        val controller = startController() ?: return
        val dev = resolveTarget() ?: return

        // Removing first keeps repeated open() calls from registering the same callbacks twice;
        // errors from removing unregistered ones are ignored.
        runCatching {
            controller.unregisterOnRcspCallback(rcspCallback)
            controller.removeBTRcspEventCallback(events)
        }
        controller.registerOnRcspCallback(rcspCallback)
        controller.addBTRcspEventCallback(events)

        // Already initialised: no report will come, so the link is marked ready directly.
        if (controller.isDeviceConnected(dev) && controller.isRcspInit(dev)) {
            log("RCSP already up")
            ready(dev)
            return
        }

        // Connect over BLE; authentication is switched on in the SDK options.
        log("connecting to $address over BLE (authentication on)")
        // Set before connectDevice, so a report delivered during the call still counts as the
        // answer.
        awaitingInit = true
        controller.connectDevice(dev, 0)

        // Give up if no initialisation report has arrived by then.
        delay(CONNECT_TIMEOUT_MILLIS)
        // ready() or fail() will have moved the state on; only a still-Connecting attempt is
        // failed, with 20_000 ms logged as "20 s".
        if (_state.value is LinkState.Connecting) {
            log("no RCSP initialisation after ${CONNECT_TIMEOUT_MILLIS / MILLIS_PER_SECOND} s")
            fail(LinkFailure.NoReply)
        }
    }

    /**
     * A null exception message becomes an empty string in the failure.
     */
    private fun startController(): RCSPController? =
        runCatching { controller() }.onFailure {
            log("SDK failed to start: ${it.message}")
            fail(LinkFailure.Refused(BleError.Unknown(it.message.orEmpty())))
        }.getOrNull()

    private fun resolveTarget(): BluetoothDevice? {
        val dev = remoteDevice()
        if (dev == null) {
            log("no Bluetooth device for $address")
            fail(LinkFailure.Refused(BleError.DeviceUnreachable))
        }
        // Assigned even when null, which clears the device of an earlier attempt.
        device = dev
        return dev
    }

    private fun ready(dev: BluetoothDevice) {
        awaitingInit = false
        // Read by onDisconnected to log how long the link stayed up.
        readyAtMillis = System.currentTimeMillis()
        _state.value = LinkState.Connected(negotiatedMtu = SDK_MTU)
        log("RCSP ready")
        // Without a running controller the link stays Connected but nothing is queried.
        val controller = controllerOrNull() ?: return
        // Ask for both: the list says which modes the earbuds offer, the
        // current one which is in effect.
        controller.getAllVoiceModes(dev, logging("get modes"))
        controller.getCurrentVoiceMode(dev, logging("get current mode"))
        richControls.refresh()
    }

    /** Lets [dropPolicy] decide whether a disconnect is ignored, retried or final. */
    private fun onDisconnected() {
        // wasConnected is taken from the state before anything here changes it.
        when (
            dropPolicy.onDisconnect(
                wasConnected = _state.value is LinkState.Connected,
                nowMillis = System.currentTimeMillis(),
            )
        ) {
            DropReaction.IGNORE ->
                log("disconnect while connecting: the end of a failed attempt or an earlier session, ignored")

            DropReaction.RECONNECT -> {
                // Integer division: ready at 10_000 ms and dropped at 73_500 ms logs 63 s.
                val seconds = (System.currentTimeMillis() - readyAtMillis) / MILLIS_PER_SECOND
                log("link dropped $seconds s after it was ready; we did not ask for it: connecting again")
                // connectAfter rather than connect, so initRetries is not reset by a drop.
                connectAfter(RECONNECT_DELAY_MILLIS)
            }

            DropReaction.GIVE_UP -> fail(LinkFailure.Dropped)
        }
    }

    // ---- SDK ----------------------------------------------------------------

    /** Starts the SDK if it is not running yet and returns its controller. */
    private fun controller(): RCSPController {
        // The SDK is set up once per process; later links reuse whatever options it was first
        // started with. Its own reconnect is switched off, so reconnecting after a drop is decided
        // in onDisconnected.
        if (!RCSPController.isInit()) {
            val option = BluetoothOption.createDefaultOption()
                .setPriority(0)
                .setUseDeviceAuth(true)
                .setUseMultiDevice(false)
                .setReconnect(false)
                .setMtu(SDK_MTU)
            RCSPController.init(appContext, option)
        }
        return RCSPController.getInstance()
    }

    /** The running controller, or null if the SDK was never started. */
    internal fun controllerOrNull(): RCSPController? =
        if (RCSPController.isInit()) RCSPController.getInstance() else null

    /**
     * Any exception, such as getRemoteDevice rejecting a malformed address, becomes null.
     */
    private fun remoteDevice(): BluetoothDevice? = runCatching {
        val manager = appContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        manager.adapter?.getRemoteDevice(address)
    }.getOrNull()

    /**
     * Case-insensitive; a null device or null address never matches the configured address.
     */
    private fun mine(other: BluetoothDevice?): Boolean =
        other?.address.equals(address, ignoreCase = true)

    /**
     * Results of these queries only go to the log; the values themselves arrive through the event
     * callbacks.
     */
    private fun logging(what: String) = object : OnRcspActionCallback<Boolean> {
        override fun onSuccess(dev: BluetoothDevice?, result: Boolean?) {
            log("$what: ok")
        }

        override fun onError(dev: BluetoothDevice?, error: BaseError?) {
            log("$what: error ${describe(error)}")
        }
    }

    /**
     * Only the sub-code goes through JieLiCodes; the main code is printed as a raw number.
     */
    private fun describe(error: BaseError?): String =
        error?.let { "code ${it.code}/${JieLiCodes.describe(it.subCode)}" } ?: "unknown"

    /**
     * The rich controls are cleared on every call, but the first failure reason is kept until a
     * new attempt sets Connecting.
     */
    private fun fail(reason: LinkFailure) {
        richControls.clear()
        _state.update { current -> if (current is LinkState.Failed) current else LinkState.Failed(reason) }
    }

    /** Adds a timestamped line to [traffic], keeping the last [MAX_LOG_LINES]. */
    internal fun log(line: String) {
        // Times are relative to when this object was created, not wall-clock time.
        val stamp = stampOf(System.currentTimeMillis() - startedAtMillis)
        // With the cap at 80, the 81st line pushes out the oldest.
        _traffic.update { lines -> (lines + "$stamp $line").takeLast(MAX_LOG_LINES) }
    }

    private val startedAtMillis = System.currentTimeMillis()

    private companion object {
        // The same key that apply() and handles() compare as a literal.
        const val GAME_MODE = "game_mode"

        const val MILLIS_PER_SECOND = 1_000L

        /** Upper bound on one `setCurrentVoiceMode` round trip. */
        const val COMMAND_TIMEOUT_MILLIS = 5_000L

        /** MTU asked of the SDK. */
        const val SDK_MTU = 509

        /** Time between `connectDevice` and giving up on `RCSP_INIT`. */
        const val CONNECT_TIMEOUT_MILLIS = 20_000L

        // Pause before reconnecting after a drop that DropPolicy chose to retry.
        const val RECONNECT_DELAY_MILLIS = 800L

        /** The most re-tries of a transient `RCSP_INIT` refusal. */
        const val MAX_INIT_RETRIES = 2

        // Pause before asking again after a transient init refusal.
        const val INIT_RETRY_DELAY_MILLIS = 1_500L

        // Size of the rolling log in lines.
        const val MAX_LOG_LINES = 80
    }
}
