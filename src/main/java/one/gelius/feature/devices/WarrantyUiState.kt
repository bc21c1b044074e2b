package one.gelius.feature.devices

/**
 * Here `loaded` becomes true after either the cache or a server answer, whether it succeeded or
 * failed. It does not by itself mean the items are current.
 */
data class WarrantyUiState(
    val items: List<GadgetWarranty> = emptyList(),
    val loaded: Boolean = false,
    /** Первая загрузка не удалась, а кэшированного не было — пустое ≠ «нет гарантий». */
    val failed: Boolean = false,
    /** `deviceId` позиции, по которой идёт активация. */
    val activating: String? = null,
    val message: DeviceMessage? = null,
) {
    /** Сколько позиций ждут активации. */
    val waiting: Int get() = items.count { it.state == WarrantyState.NOT_ACTIVATED }
}
