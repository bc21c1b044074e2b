package one.gelius.core.ble

/**
 * Grants the runtime BLE permissions on demand, suspending until the request resolves.
 */
interface BlePermissionRequester {
    /**
     * Returns only after the request resolves; a grant is not reported back to the caller.
     */
    suspend fun request(permissions: List<String>)
}
