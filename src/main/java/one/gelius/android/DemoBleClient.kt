package one.gelius.android

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

import one.gelius.core.ble.BleAvailability
import one.gelius.core.ble.BleClient
import one.gelius.core.ble.ConnectionState
import one.gelius.core.ble.DiscoveredDevice
import one.gelius.core.ble.GattCharacteristic
import one.gelius.core.ble.GattService
import one.gelius.protocol.codec.CommandType
import one.gelius.protocol.codec.YsLinkCodec

/**
 * In-process stand-in for a peripheral. The scan finds earbuds that answer the
 * YS-link protocol and carry a brand beacon, then a plain watch.
 */
internal class DemoBleClient : BleClient {
    private val codec = YsLinkCodec()
    private val inbox = MutableSharedFlow<ByteArray>(extraBufferCapacity = INBOX_SIZE)

    override val availability: Flow<BleAvailability> = flowOf(BleAvailability.READY)

    override fun scan(serviceUuids: List<String>): Flow<DiscoveredDevice> = flow {
        delay(FIRST_FIND_MILLIS)
        emit(
            DiscoveredDevice(
                id = "DEMO-EARBUDS",
                name = "Gelius Krazi Hybrid",
                rssi = -54,
                serviceUuids = listOf("0000fff0-0000-1000-8000-00805f9b34fb"),
                manufacturerData = mapOf(EARBUDS_COMPANY_ID to beacon(24, "Krazi Hybrid")),
            ),
        )
        delay(SECOND_FIND_MILLIS)
        emit(
            DiscoveredDevice(
                id = "DEMO-WATCH",
                name = "Gelius Smart Watch A5",
                rssi = -71,
                serviceUuids = listOf("0000fee7-0000-1000-8000-00805f9b34fb"),
                manufacturerData = emptyMap(),
            ),
        )
    }

    /**
     * Reports connected at once and never completes, so the connection lasts until the collector
     * cancels.
     */
    override fun connect(deviceId: String): Flow<ConnectionState> = flow {
        emit(ConnectionState.Connected(mtu = 247))
        awaitCancellation()
    }

    override fun services(deviceId: String): List<GattService> =
        listOf(
            GattService(
                uuid = "0000fff0-0000-1000-8000-00805f9b34fb",
                characteristics = listOf(
                    GattCharacteristic("0000fff1-0000-1000-8000-00805f9b34fb", listOf("write")),
                    GattCharacteristic("0000fff2-0000-1000-8000-00805f9b34fb", listOf("notify")),
                ),
            ),
        )

    override suspend fun write(
        deviceId: String,
        characteristicUuid: String,
        payload: ByteArray,
    ): Result<Unit> {
        // Frames the codec cannot read are dropped silently and still report success, so nothing
        // is ever answered for them.
        val request = codec.read(payload) ?: return Result.success(Unit)
        // Works on a copy so a request that leaves the mode alone writes the same value back
        // unchanged.
        var anc = mode
        val body = when (request.commandId) {
            // Device info: ANC mode and firmware sections.
            16 -> byteArrayOf(INFO_ANC_MODE, 1, anc.toByte()) +
                byteArrayOf(INFO_FIRMWARE, DEMO_FIRMWARE.size.toByte()) + DEMO_FIRMWARE

            // Set ANC mode, answered with a zero status byte.
            44 -> {
                // An empty payload keeps the current mode; only the first payload byte is used and
                // the rest is ignored.
                anc = request.payload.firstOrNull()?.toInt() ?: anc
                byteArrayOf(0)
            }

            else -> ByteArray(0)
        }
        // Stored only after the body is built, so device info reports the mode as it was before
        // this request.
        mode = anc
        // The reply reuses the request's command id and sequence so the caller can match it.
        // tryEmit never suspends; with no subscriber or a full buffer of 16 the reply is lost.
        inbox.tryEmit(codec.frame(request.commandId, CommandType.RESPONSE, body, request.sequence))
        return Result.success(Unit)
    }

    override fun notifications(deviceId: String, characteristicUuid: String): Flow<ByteArray> = inbox

    /**
     * Grants whatever MTU was asked for, with no upper bound.
     */
    override suspend fun requestMtu(deviceId: String, mtu: Int): Int = mtu

    private var mode: Int = 0

    /** Builds the manufacturer-data beacon advertised by the demo earbuds. */
    private fun beacon(productId: Int, name: String): ByteArray = ByteArray(BEACON_SIZE).apply {
        // The product id lives in bytes 2..3, big-endian.
        this[0] = 0x00
        // Only the low byte of the brand id fits; with 0x002F that is 0x2F.
        this[1] = (BRAND_ID and 0xFF).toByte()
        // Example: product id 24 gives bytes 0x00, 0x18.
        this[2] = ((productId shr 8) and 0xFF).toByte()
        this[3] = (productId and 0xFF).toByte()
        this[4] = 33
        val mac = byteArrayOf(0x11, 0x22, 0x33, 0x44, 0x55, 0x66)
        // Each address byte is XORed with 0xAD, so 0x11 is stored as 0xBC. Bytes 5 to 10 hold the
        // six address bytes.
        mac.forEachIndexed { i, byte -> this[ADDRESS_AT + i] = (byte.toInt() xor 0xAD).toByte() }
        // Names are cut to 16 UTF-8 bytes and shorter ones leave trailing zeros; a cut can split a
        // multi-byte character. 11 + 16 = 27 fills the beacon exactly.
        name.encodeToByteArray().take(NAME_SIZE).forEachIndexed { i, byte -> this[NAME_AT + i] = byte }
    }

    private companion object {
        /** How long scanning takes to first see anything. */
        const val FIRST_FIND_MILLIS = 1_200L

        /** Time until the second device shows up after the first. */
        const val SECOND_FIND_MILLIS = 1_600L

        /** Notification queue size. */
        const val INBOX_SIZE = 16

        /** Manufacturer id of the demo earbud beacon. */
        const val EARBUDS_COMPANY_ID = 0xB822

        /** Brand byte of the beacon. */
        const val BRAND_ID = 0x002F

        /** Offset of the XOR-obfuscated MAC in the beacon. */
        const val ADDRESS_AT = 5

        /** Offset of the device name in the beacon. */
        const val NAME_AT = 11

        /** Maximum length of the device name inside the beacon. */
        const val NAME_SIZE = 16

        /** Beacon length: five header bytes, the MAC and the name. */
        const val BEACON_SIZE = 27

        /** ANC mode section id inside device-info. */
        const val INFO_ANC_MODE = 0x0A.toByte()

        /** Firmware section id inside device-info. */
        const val INFO_FIRMWARE = 0x20.toByte()

        /** Firmware version reported by the demo earbuds. */
        val DEMO_FIRMWARE = "demo".encodeToByteArray()
    }
}
