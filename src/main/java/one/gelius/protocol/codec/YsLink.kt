package one.gelius.protocol.codec

/**
 * Constants of the YsLink protocol and the GATT service it travels over.
 */
object YsLink {

    /** The GATT surface of YsLink capable controllers. */
    object Gatt {
        /**
         * These are 16-bit UUIDs written in full on the Bluetooth base UUID.
         */
        const val SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb"
        const val CONTROL_WRITE = "0000fff1-0000-1000-8000-00805f9b34fb"
        const val CONTROL_NOTIFY = "0000fff2-0000-1000-8000-00805f9b34fb"

        /** Separate channel for file transfers. */
        const val FILE_CHANNEL = "0000fff3-0000-1000-8000-00805f9b34fb"

        /** MTU requested from the peer. */
        const val REQUESTED_MTU = 512
    }

    /** Command ids, used as the `opcode` of a [one.gelius.protocol.CommandSpec]. */
    object Command {
        /**
         * Ids exceed one byte, which is why YsLinkCodec writes the command id as two bytes.
         */
        const val DEVICE_INFO = 0x0010
        const val NOTIFICATIONS = 0x0011
        const val EQUALIZER = 0x0020
        const val KEY_SETTINGS = 0x0022
        const val FACTORY_RESET = 0x0024
        const val FIND_DEVICE = 0x002A
        const val BLUETOOTH_NAME = 0x002B
        const val ANC_MODE = 0x002C
        const val ANC_GAIN = 0x002D
        const val TRANSPARENCY_GAIN = 0x002E
    }

    /** Asynchronous notification types. */
    object NotificationType {
        /**
         * These numbers differ from the InfoType values for the same setting and must not be
         * swapped.
         */
        const val DEVICE_POWER = 0x01
        const val EQUALIZER = 0x02
        const val KEY_SETTINGS = 0x03
        const val ANC_MODE = 0x08
        const val ANC_GAIN = 0x09
        const val TRANSPARENCY_GAIN = 0x0A
    }

    /** Device information types. */
    object InfoType {
        /**
         * This is a separate numbering from NotificationType. For example, ANC_MODE is 0x0A here
         * but 0x08 there.
         */
        const val DEVICE_POWER = 0x01
        const val BLUETOOTH_NAME = 0x03
        const val EQUALIZER = 0x04
        const val KEY_SETTINGS = 0x05
        const val ANC_MODE = 0x0A
        const val ANC_GAIN = 0x0B
        const val TRANSPARENCY_GAIN = 0x0C
        const val FIRMWARE = 0x20
    }
}

/**
 * Decode helpers for reply payloads.
 */

private const val LEFT = 0
private const val RIGHT = 1
private const val CASE = 2

private const val POWER_LEVEL_MASK = 0x7F
private const val POWER_CHARGING_FLAG = 0x80
private const val MAX_PERCENT = 100

/** Decodes a battery reply, absent fields for absent bytes. */
fun decodeBattery(payload: ByteArray): BatteryLevels = BatteryLevels(
    payload.getOrNull(LEFT)?.let { powerByte(it) },
    payload.getOrNull(RIGHT)?.let { powerByte(it) },
    payload.getOrNull(CASE)?.let { powerByte(it) },
)

/**
 * Takes one byte per side: the low seven bits are the level and the top bit is the charging flag,
 * so 0xE4 reads as 100 percent, charging.
 */
private fun powerByte(raw: Byte): BatteryLevel? {
    val value = raw.toInt() and 0xFF
    val level = value and POWER_LEVEL_MASK
    // Values above 100 are not a percentage; show those as unknown.
    if (level < 0 || level >= MAX_PERCENT + 1) return null
    return BatteryLevel(level, (value and POWER_CHARGING_FLAG) != 0)
}

/** Every byte a reply carried as an unsigned value, unsplit. */
fun decodeBatteryRaw(payload: ByteArray): List<Int> = payload.map { it.toInt() and 0xFF }
