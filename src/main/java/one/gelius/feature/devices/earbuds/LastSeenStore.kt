package one.gelius.feature.devices.earbuds

/**
 * Хранилище последней известной точки наушников по ключу устройства.
 */
interface LastSeenStore {
    /** Сохранённая точка устройства или null, если ещё не запоминали. */
    fun load(deviceKey: String): GeoFix?

    /** Запомнить [fix] как последнюю точку устройства. */
    fun save(deviceKey: String, fix: GeoFix)
}
