package one.gelius.feature.devices

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import one.gelius.core.ble.BleClient
import one.gelius.core.ble.ConnectionState
import one.gelius.protocol.codec.CommandType
import one.gelius.protocol.codec.YsLink
import one.gelius.protocol.codec.YsLinkCodec
import one.gelius.protocol.codec.YsLinkFrame
import one.gelius.protocol.codec.YsLinkPayload
import one.gelius.protocol.codec.YsLinkStream
import one.gelius.protocol.codec.decodeBattery

/**
 * [DeviceLink] over the YsLink control service: connects through [ble], asks the buds for their
 * battery, listening mode and firmware, and sets the listening mode (`noise_mode`).
 */
class YsLinkDeviceLink(
    private val ble: BleClient,
    private val address: String,
    private val scope: CoroutineScope,
) : DeviceLink {

    private val _state = MutableStateFlow<LinkState>(LinkState.Connecting)
    override val state: StateFlow<LinkState> = _state.asStateFlow()

    private val _reported = MutableStateFlow<Map<String, JsonElement>>(emptyMap())
    override val reported: StateFlow<Map<String, JsonElement>> = _reported.asStateFlow()

    private val _traffic = MutableStateFlow<List<String>>(emptyList())
    override val traffic: StateFlow<List<String>> = _traffic.asStateFlow()

    private val codec = YsLinkCodec()
    private val stream = YsLinkStream(codec)

    /** Requests waiting for their response, by sequence number. */
    private val waiting = mutableMapOf<Int, CompletableDeferred<YsLinkFrame>>()
    private var sequence = 0
    private var session: Job? = null

    override fun handles(key: String): Boolean = key == NOISE_MODE

    override fun connect() {
        session?.cancel()
        stream.reset()
        _state.value = LinkState.Connecting
        session = scope.launch {
            log("connecting to $address")
            ble.connect(address).collect { connection ->
                when (connection) {
                    is ConnectionState.Connected -> launch { open() }
                    is ConnectionState.Failed -> fail(LinkFailure.Refused(connection.reason))
                    ConnectionState.Disconnected ->
                        if (_state.value is LinkState.Connected) fail(LinkFailure.Dropped)
                    ConnectionState.Connecting -> Unit
                }
            }
        }
    }

    override fun close() {
        session?.cancel()
        session = null
        waiting.clear()
    }

    override suspend fun apply(key: String, value: JsonElement): Result<Unit> {
        val mode = (value as? JsonPrimitive)?.contentOrNull?.toIntOrNull()
        if (!handles(key) || mode == null) return Result.failure(IllegalArgumentException("Not a listening mode: $value"))
        if (_state.value !is LinkState.Connected) return Result.failure(IllegalStateException("Not connected."))
        val reply = request(YsLink.Command.ANC_MODE, byteArrayOf(mode.toByte()))
            ?: return Result.failure(IllegalStateException("The earbuds did not answer."))
        // The reply's first byte is a status; anything but zero is a refusal.
        val status = reply.payload.firstOrNull()?.toInt() ?: 0
        if (status != 0) return Result.failure(IllegalStateException("Refused with status $status."))
        _reported.update { it + (key to value) }
        return Result.success(Unit)
    }

    /** Checks the control service, subscribes to its replies and reads the buds' information. */
    private suspend fun CoroutineScope.open() {
        val offered = ble.services(address)
        val control = offered.firstOrNull { it.uuid.equals(YsLink.Gatt.SERVICE, ignoreCase = true) }
        val uuids = control?.characteristics.orEmpty().map { it.uuid.lowercase() }
        if (YsLink.Gatt.CONTROL_WRITE !in uuids || YsLink.Gatt.CONTROL_NOTIFY !in uuids) {
            log("no YsLink control service among ${offered.map { it.uuid }}")
            fail(LinkFailure.ServiceMissing(offered))
            return
        }
        val mtu = ble.requestMtu(address, YsLink.Gatt.REQUESTED_MTU)
        log("MTU $mtu")
        // Undispatched, so the subscription stands before the first request goes out.
        launch(start = CoroutineStart.UNDISPATCHED) {
            ble.notifications(address, YsLink.Gatt.CONTROL_NOTIFY).collect(::receive)
        }
        val info = request(
            YsLink.Command.DEVICE_INFO,
            YsLinkPayload.deviceInfoRequest(YsLink.InfoType.DEVICE_POWER, YsLink.InfoType.ANC_MODE, YsLink.InfoType.FIRMWARE),
        )
        if (info == null) {
            fail(LinkFailure.NoReply)
            return
        }
        var firmware: String? = null
        var batteries = emptyList<Int>()
        for (field in YsLinkPayload.decode(info.payload)) {
            when (field.type) {
                YsLink.InfoType.FIRMWARE -> firmware = field.value.decodeToString()
                YsLink.InfoType.DEVICE_POWER -> decodeBattery(field.value).let { levels ->
                    batteries = listOfNotNull(levels.left, levels.right, levels.case).map { it.percent }
                }
                YsLink.InfoType.ANC_MODE -> field.value.firstOrNull()?.let { mode ->
                    _reported.update { it + (NOISE_MODE to JsonPrimitive((mode.toInt() and 0xFF).toString())) }
                }
            }
        }
        _state.value = LinkState.Connected(negotiatedMtu = mtu, firmware = firmware, batteries = batteries)
    }

    /** Writes a request and waits for the response with the same sequence; null without one. */
    private suspend fun request(commandId: Int, payload: ByteArray): YsLinkFrame? {
        val number = sequence++ and 0xFF
        val reply = CompletableDeferred<YsLinkFrame>()
        waiting[number] = reply
        val frame = codec.request(commandId, payload, number)
        log("→ ${frame.hex()}")
        ble.write(address, YsLink.Gatt.CONTROL_WRITE, frame).onFailure {
            log("write failed: ${it.message}")
            waiting.remove(number)
            return null
        }
        return withTimeoutOrNull(REPLY_TIMEOUT_MILLIS) { reply.await() }
            .also { if (it == null) log("no answer to command 0x${commandId.toString(HEX_RADIX)}") }
            .also { waiting.remove(number) }
    }

    private fun receive(chunk: ByteArray) {
        log("← ${chunk.hex()}")
        for (frame in stream.feed(chunk)) {
            if (frame.type == CommandType.RESPONSE) waiting[frame.sequence]?.complete(frame)
        }
    }

    private fun fail(reason: LinkFailure) {
        _state.update { current -> if (current is LinkState.Failed) current else LinkState.Failed(reason) }
    }

    /** Adds a line to [traffic], keeping the last [MAX_LOG_LINES]. */
    private fun log(line: String) {
        _traffic.update { lines -> (lines + line).takeLast(MAX_LOG_LINES) }
    }

    private fun ByteArray.hex(): String =
        joinToString(" ") { (it.toInt() and 0xFF).toString(HEX_RADIX).padStart(2, '0') }

    private companion object {
        const val NOISE_MODE = "noise_mode"

        const val REPLY_TIMEOUT_MILLIS = 5_000L

        const val HEX_RADIX = 16

        const val MAX_LOG_LINES = 80
    }
}
