package one.gelius.feature.devices.earbuds

/** Назначение одного жеста: клавиша ([key]), жест ([action]), действие ([function]). */
data class KeyBinding(
    val key: Int,
    val action: Int,
    val function: Int,
)
