package one.gelius.feature.devices

/**
 * One gadget seen while pairing: what identification revealed about it.
 *
 * The model code and serial number are null until they have been read
 * from the device.
 */
data class Candidate(
    val radioId: String,
    val name: String,
    /** Model code, if identified. */
    val modelCode: String?,
    val serialNumber: String?,
    val signal: Int,
    /** Advertisement bytes as hex. */
    val advertisementHex: String? = null,
) {
    /** True once both the model code and the serial number are known. */
    val isIdentified get() = modelCode != null && serialNumber != null
}
