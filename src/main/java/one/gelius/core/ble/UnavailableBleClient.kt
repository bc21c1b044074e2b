/*
 * Stub client whose operations answer at once with fixed outcomes, needing no transport;
 * requestAccess, bondedDevices and services keep the interface defaults.
 */
package one.gelius.core.ble

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/**
 * A [BleClient] for platforms with no transport. Reports [BleAvailability.UNSUPPORTED]
 * and never scans or connects — connecting fails with the given [reason].
 */
class UnavailableBleClient(private val reason: String) : BleClient {
    override val availability: Flow<BleAvailability> = flowOf(BleAvailability.UNSUPPORTED)

    override fun scan(serviceUuids: List<String>): Flow<DiscoveredDevice> = emptyFlow()

    override fun connect(deviceId: String): Flow<ConnectionState> =
        flowOf(ConnectionState.Failed(BleError.Unknown(reason)))

    /**
     * Returns the fixed value whatever mtu is asked for; nothing is negotiated.
     */
    override suspend fun requestMtu(deviceId: String, mtu: Int): Int = DEFAULT_MTU

    /**
     * Reports failure through the Result, carrying the reason string, rather than throwing to the
     * caller.
     */
    override suspend fun write(
        deviceId: String,
        characteristicUuid: String,
        payload: ByteArray,
    ): Result<Unit> = Result.failure(UnsupportedOperationException(reason))

    override fun notifications(deviceId: String, characteristicUuid: String): Flow<ByteArray> = emptyFlow()

    private companion object {
        const val DEFAULT_MTU = 23
    }
}
