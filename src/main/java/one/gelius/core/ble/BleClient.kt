package one.gelius.core.ble

import kotlinx.coroutines.flow.Flow

/**
 * Thin wrapper over the platform BLE stack.
 */
interface BleClient {
    /** Reflects permission + adapter state so the UI can surface prompts. */
    val availability: Flow<BleAvailability>

    /**
     * Ensures permissions are granted, suspending (and prompting) as needed. The default
     * implementation is a no-op.
     */
    suspend fun requestAccess() {}

    /**
     * Bonded (paired) devices, resolved to [DiscoveredDevice]s. Default empty means
     * "unsupported by this client" so other clients need no override.
     */
    suspend fun bondedDevices(): List<DiscoveredDevice> = emptyList()

    /**
     * An empty list applies no service filter at the call site.
     */
    fun scan(serviceUuids: List<String> = emptyList()): Flow<DiscoveredDevice>

    fun connect(deviceId: String): Flow<ConnectionState>

    /**
     * Returns an MTU, which the caller should use in place of the requested value.
     */
    suspend fun requestMtu(deviceId: String, mtu: Int): Int

    /**
     * Failure comes back as a Result instead of being thrown.
     */
    suspend fun write(deviceId: String, characteristicUuid: String, payload: ByteArray): Result<Unit>

    fun notifications(deviceId: String, characteristicUuid: String): Flow<ByteArray>

    /**
     * GATT table for [deviceId]; empty by default.
     */
    fun services(deviceId: String): List<GattService> = emptyList()
}
