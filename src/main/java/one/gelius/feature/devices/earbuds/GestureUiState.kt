package one.gelius.feature.devices.earbuds

/**
 * UI-состояние карточек жестов. [bindings] == null — таблицы жестов нет; [saving] — идёт запись.
 */
data class GestureUiState(
    val bindings: List<KeyBinding>? = null,
    val saving: Boolean = false,
    val message: EarbudsMessage? = null,
) {

    /** Есть ли что редактировать: таблица непуста. */
    val available: Boolean get() = !bindings.isNullOrEmpty()

    /** Клавиши в порядке первого появления в таблице. */
    val keys: List<Int> get() = bindings.orEmpty().map { it.key }.distinct()

    /** Жесты выбранной клавиши в порядке таблицы. */
    fun forKey(key: Int): List<KeyBinding> = bindings.orEmpty().filter { it.key == key }
}
