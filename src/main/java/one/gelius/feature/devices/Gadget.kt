package one.gelius.feature.devices

/** One of the user's gadgets as the screen sees it. */
data class Gadget(
    val id: String,
    val serialNumber: String,
    val modelCode: String,
    val displayName: String,
    val name: String = "",
    val firmwareVersion: String = "",
    val batteryPercent: Int? = null,
    val imageUrl: String? = null,
    val settingsRevision: Int = 0,
)
