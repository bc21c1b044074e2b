/*
 * Immutable snapshot of the gadget list page: its gadgets, progress flags, an optional message and
 * last update time.
 */
package one.gelius.feature.devices

data class DeviceListState(
    val devices: List<Gadget> = emptyList(),
    val loading: Boolean = false,
    val busy: Boolean = false,
    val message: DeviceMessage? = null,
    val loaded: Boolean = false,
    val updatedAtMillis: Long? = null,
) {
    /**
     * False until [loaded] is set, so the default empty list never reads as an empty result.
     */
    val isEmpty: Boolean get() = loaded && devices.isEmpty()
}
