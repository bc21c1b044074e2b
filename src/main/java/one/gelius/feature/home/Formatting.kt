/*
 * Turns numbers and ISO date strings into display text for Home. It groups digits with
 * non-breaking spaces, picks the Ukrainian plural form that the Ukrainian HomeStrings captions ask
 * for, and rewrites dates as day.month.year.
 */
package one.gelius.feature.home

/**
 * Text formatting helpers for Home screens.
 */
internal fun groupThousands(value: Int): String {
    val digits = value.toString().removePrefix("-")
    // Groups from the right by reversing the digits, chunking them in threes and reversing back,
    // so 1234567 gives 1 234 567.
    val grouped = digits.reversed().chunked(THOUSAND_GROUP).joinToString("\u00A0").reversed()
    return if (value < 0) "-$grouped" else grouped
}

internal fun pluralUk(
    count: Int,
    one: String,
    few: String,
    many: String,
): String {
    val lastTwo = count % HUNDRED
    val last = count % TEN
    return when {
        // The 11 to 14 check comes before the last-digit checks, so 12 gives many, 21 gives one
        // and 23 gives few. Negative counts keep negative remainders and fall to many.
        lastTwo in ELEVEN..FOURTEEN -> many
        last == 1 -> one
        last in TWO..FOUR -> few
        else -> many
    }
}

internal fun formatDate(iso: String?): String {
    if (iso == null) return ""
    val date = iso.take(ISO_DATE_LENGTH)
    val parts = date.split("-")
    // Null input, a string without exactly three dash-separated parts, or a part with a non-digit
    // yields an empty string.
    if (
        parts.size != DATE_PARTS ||
        parts.any { part -> part.isEmpty() || part.any { !it.isDigit() } }
    ) {
        return ""
    }
    return "${parts[2]}.${parts[1]}.${parts[0]}"
}

private const val THOUSAND_GROUP = 3
private const val ISO_DATE_LENGTH = 10
private const val DATE_PARTS = 3
private const val TEN = 10
private const val HUNDRED = 100
private const val ELEVEN = 11
private const val FOURTEEN = 14
private const val TWO = 2
private const val FOUR = 4
