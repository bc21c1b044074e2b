package one.gelius.feature.translate

/** Сторона перекладу: мова, з якої або на яку перекладаємо. */
internal enum class Side { FROM, TO }
