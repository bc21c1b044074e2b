@file:JvmName("EmailAuthControllerKt")

package one.gelius.feature.auth

/**
 * Грубая проверка формы email (`имя@домен`): без пробелов, ровно одна
 * `@` не в начале строки, в домене есть точка не в начале и не в конце.
 */
fun isPlausibleEmail(value: String): Boolean {
    val trimmed = value.trim()
    if (trimmed.length < MIN_EMAIL_LENGTH) return false
    if (trimmed.any { it.isWhitespace() }) return false
    val atIndex = trimmed.indexOf('@')
    if (atIndex <= 0 || atIndex != trimmed.lastIndexOf('@')) return false
    val domain = trimmed.substring(atIndex + 1)
    val dot = domain.lastIndexOf('.')
    return dot > 0 && dot < domain.length - 1
}

private const val MIN_EMAIL_LENGTH = 5
