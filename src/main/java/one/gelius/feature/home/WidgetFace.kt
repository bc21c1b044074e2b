package one.gelius.feature.home

/** Образ плитки сетки Home: значение, подпись и отметка состояния. */
data class WidgetFace(
    /** Главное значение плитки. */
    val value: String,
    /** Подпись под значением; пустая строка — без подписи. */
    val caption: String = "",
    /** Отметка состояния; по умолчанию [WidgetMark.NONE]. */
    val mark: WidgetMark = WidgetMark.NONE,
)
