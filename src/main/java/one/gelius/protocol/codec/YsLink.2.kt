package one.gelius.protocol.codec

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
