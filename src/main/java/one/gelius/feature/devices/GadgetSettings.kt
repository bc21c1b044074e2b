package one.gelius.feature.devices

import kotlinx.serialization.json.JsonElement

import one.gelius.protocol.DeviceProfile

/** What a gadget's settings screen needs: the values, their revision and the device profile. */
data class GadgetSettings(
    val values: Map<String, JsonElement>,
    val revision: Int,
    val profile: DeviceProfile?,
)
