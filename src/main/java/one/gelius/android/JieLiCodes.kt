package one.gelius.android

import com.jieli.bluetooth.constant.ErrorCode
import java.lang.reflect.Modifier

internal object JieLiCodes {
    private val names: Map<Int, String> by lazy {
        // Имена кодов читаем рефлексией из статических полей ErrorCode.
        runCatching {
            ErrorCode::class.java.fields
                .filter { it.type == Int::class.javaPrimitiveType && Modifier.isStatic(it.modifiers) }
                // суб-коды вперёд: при совпадении кода `putIfAbsent` сохраняет именно их имя
                .sortedWith(compareBy({ !it.name.startsWith("SUB_ERR_") }))
                .fold(linkedMapOf<Int, String>()) { found, field ->
                    val code = field.getInt(null)
                    found.putIfAbsent(code, field.name.removePrefix("SUB_ERR_").removePrefix("ERR_"))
                    found
                }
                .toMap()
        }.getOrDefault(emptyMap())
    }

    /**
     * Known codes read as "code (NAME)", unknown ones as the number only.
     */
    fun describe(code: Int): String = names[code]?.let { "$code ($it)" } ?: "$code"

    /**
     * Коды ошибок, которые считаются временными.
     */
    fun isTransient(code: Int): Boolean = code == ErrorCode.SUB_ERR_SEND_TIMEOUT ||
        code == ErrorCode.SUB_ERR_REMOTE_DEVICE_DISCONNECT
}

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
