package one.gelius.feature.devices.earbuds

/**
 * Provides the earbuds' location at a given point in time. Declared as an
 * abstraction so it can be injected and faked in tests.
 */
interface LocationProvider {
    /**
     * Current location or `null` if it is not available.
     */
    suspend fun current(): GeoFix?
}
