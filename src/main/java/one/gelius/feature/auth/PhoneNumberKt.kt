@file:JvmName("PhoneNumberKt")

package one.gelius.feature.auth

/**
 * Lays [digits] out into [mask]: every `#` takes the next digit, every
 * other character is a separator printed as typed. Running out of
 * digits mid-mask ends the number — separators that never get a digit
 * are not printed.
 */
internal fun formatNational(mask: String, digits: String): String = buildString {
    var i = 0
    for (char in mask) {
        // Stopping here keeps a trailing separator from appearing, e.g. mask "### ###" with "1234"
        // gives "123 4", and "123" gives "123".
        if (i >= digits.length) break
        if (char == '#') append(digits[i++]) else append(char)
    }
}

/**
 * The caret offset in the formatted field for an unformatted
 * [digitsBefore] count: just after the [digitsBefore]-th digit mark of
 * [mask], or the mask's end when it has fewer marks.
 */
internal fun formattedOffset(mask: String, digitsBefore: Int): Int {
    // Zero or negative counts put the caret at the start, before any leading separator.
    if (digitsBefore <= 0) return 0
    var seen = 0
    mask.forEachIndexed { index, char ->
        if (char == '#' && ++seen == digitsBefore) return index + 1
    }
    // Reached when the mask has fewer marks than digitsBefore, so the caret goes to the end.
    return mask.length
}

/**
 * How many digit marks of [mask] end before [formattedOffset] — the
 * reverse of [formattedOffset]. The count saturates at the mask's
 * number of marks.
 */
internal fun digitsBefore(mask: String, formattedOffset: Int): Int =
    mask.take(formattedOffset).count { it == '#' }
