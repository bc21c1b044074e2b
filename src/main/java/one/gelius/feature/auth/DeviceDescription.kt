package one.gelius.feature.auth

data class DeviceDescription(
    val platform: String,
    val appVersion: String,
    val osVersion: String,
    val deviceName: String,
    /** Регион. Пустая строка = не задан. */
    val region: String = "",
)
