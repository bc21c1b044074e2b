package one.gelius.feature.home

/** Грубое состояние плитки для оформления её значения. */
enum class WidgetMark {
    /** Без отметки. */
    NONE,

    /** Требует внимания пользователя. */
    ATTENTION,

    /** Готово. */
    DONE,
}
