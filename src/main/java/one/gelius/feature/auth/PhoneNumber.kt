package one.gelius.feature.auth

/**
 * A phone number being typed: the [country] *and* the national digits
 * (the part after the dial code). The user may paste or type the number
 * in the international form — `+39 340 123 4567` — instead of picking
 * the prefix by hand first.
 */
data class PhoneNumber(
    val country: Country,
    /** Digits only, the national significant number. */
    val national: String,
) {
    /** The wire form — `+` followed by the dial digits, e.g. `+393401234567`. */
    val e164 get() = if (national.isEmpty()) "" else "+${country.dial}$national"

    /** What the field displays — [national] laid out with [Country.mask]. */
    val formatted get() = formatNational(country.mask, national)

    companion object {
        /** An empty number in the given [iso] country. */
        fun empty(iso: String?) = PhoneNumber(countryOf(iso), national = "")

        /**
         * Reads a new [typed] field value while [current] is shown.
         *
         * A leading `+` (or `00`) means the international form, and the
         * dial prefix picks the country; with no known prefix the number
         * is cleared. Bare digits stay national — *unless* they are longer
         * than the current country allows by more than one digit and
         * start with a known dial prefix, in which case that country is
         * taken over. A number already prefixed with the current
         * country's dial code has that prefix dropped.
         */
        fun read(typed: String, current: Country): PhoneNumber {
            // Leading blanks are ignored, so " +39…" still counts as international; "00" is the
            // dialling-out spelling of "+".
            val international = typed.trimStart().startsWith("+") ||
                typed.trimStart().startsWith("00")
            var digits = typed.filter(Char::isDigit)
            // Only the leading "00" goes; a bare "0039" with no "+" yields digits "39…".
            if (typed.trimStart().startsWith("00")) digits = digits.removePrefix("00")
            if (international) {
                // An international number with no known prefix clears the field but keeps the
                // current country.
                val c = countryByDialPrefix(digits) ?: return PhoneNumber(current, "")
                return PhoneNumber(c, national(c, digits.removePrefix(c.dial)))
            }
            // Bare digits too long for the current country that carry a
            // known dial prefix are the international spelling: take
            // their country over and drop the prefix. This runs before
            // the check for the current country's own prefix.
            if (digits.length > current.maxDigits + 1) {
                // For example, with a 10-digit limit, "393401234567" (12 digits) exceeds 10 + 1,
                // so the "39" country is taken over.
                val prefixed = countryByDialPrefix(digits)
                if (prefixed != null) {
                    return PhoneNumber(prefixed, national(prefixed, digits.removePrefix(prefixed.dial)))
                }
            }
            // Tolerate a number already prefixed for the current country.
            if (digits.startsWith(current.dial) && digits.length > current.maxDigits) {
                digits = digits.removePrefix(current.dial)
            }
            return PhoneNumber(current, national(current, digits))
        }

        /**
         * The national significant number as stored: leading zeros
         * dropped (Italy keeps them), cut to [Country.maxDigits].
         */
        private fun national(country: Country, digits: String): String {
            // Italian national numbers can begin with a 0 that must stay; elsewhere a typed trunk
            // 0 is dropped.
            val trimmed = if (country.iso == "IT") digits else digits.trimStart('0')
            // Excess digits are cut silently rather than rejected.
            return trimmed.take(country.maxDigits)
        }
    }
}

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
