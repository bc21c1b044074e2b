package one.gelius.feature.devices

import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonElement
import one.gelius.feature.devices.earbuds.EarbudsControl

/** What a gadget screen needs from a device connection. */
interface DeviceLink {
    /** The reported settings, by key. */
    val reported: StateFlow<Map<String, JsonElement>>

    /** Connection state. */
    val state: StateFlow<LinkState>

    /** Set for gadgets with earbuds, null otherwise. */
    val earbuds: EarbudsControl? get() = null

    /** The link's traffic log. */
    val traffic: StateFlow<List<String>>

    /** Whether this link handles the given key. */
    fun handles(key: String): Boolean

    /** Apply a setting. */
    suspend fun apply(key: String, value: JsonElement): Result<Unit>

    /** Starts the connection. */
    fun connect()

    /** Tries again after a failure. */
    fun retry() = connect()

    /**
     * Ends the connection. Whether the link may be connected again after this is not set by this
     * interface.
     */
    fun close()
}
