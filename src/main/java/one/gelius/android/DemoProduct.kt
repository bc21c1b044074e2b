package one.gelius.android

/**
 * Один товар витрины: ключ, имя, категория и, если известны, модель и приложение.
 */
internal class DemoProduct(
    val key: String,
    val name: String,
    val category: String,
    val model: String = "",
    val app: String = "",
)
