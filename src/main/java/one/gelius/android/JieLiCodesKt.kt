@file:JvmName("JieLiCodesKt")

package one.gelius.android

private const val MILLI_DIGITS = 3

private const val MILLI_PER_SECOND_PLACEHOLDER_UNUSED = 0

private const val MILLIS_PER_SECOND = 1_000L

/**
 * Прошедшее время в виде `+1.234` (секунды и миллисекунды); отрицательное считается нулём.
 */
internal fun stampOf(elapsedMillis: Long): String {
    val at = elapsedMillis.coerceAtLeast(0L)
    val seconds = at / MILLIS_PER_SECOND
    // Padding keeps the fraction three digits wide: 1005 ms gives "+1.005", not "+1.5".
    val millis = (at % MILLIS_PER_SECOND).toString().padStart(MILLI_DIGITS, '0')
    return "+$seconds.$millis"
}
