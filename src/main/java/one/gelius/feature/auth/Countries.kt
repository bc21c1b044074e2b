/*
 * Holds the fixed list of countries offered for phone entry and resolves a country either from an
 * ISO code or from the leading digits of a number. List order matters here. countryOf falls back
 * to the first entry. maxByOrNull keeps the first of equal maxima, so US wins over CA for the
 * shared dial 1. codePointToString builds a UTF-16 surrogate pair, which Country uses to turn each
 * ISO letter into a regional indicator symbol for its flag.
 */
package one.gelius.feature.auth

/**
 * Standard UTF-16 surrogate-pair constants: ten bits per half, with the high half based at 0xD800
 * and the low half at 0xDC00.
 */
private const val LOW_MASK = 0x3FF
private const val SUPPLEMENTARY_BASE = 0x10000
private const val SURROGATE_SHIFT = 10
private const val HIGH_SURROGATE = 0xD800
private const val LOW_SURROGATE = 0xDC00

// Country names are in Ukrainian.
val Countries: List<Country> = listOf(
    Country("UA", "Україна", "380", "## ### ## ##"),
    Country("PL", "Польща", "48", "### ### ###"),
    Country("DE", "Німеччина", "49", "### ########"),
    Country("GB", "Велика Британія", "44", "#### ######"),
    Country("US", "США", "1", "(###) ###-####"),
    Country("CA", "Канада", "1", "(###) ###-####"),
    Country("CZ", "Чехія", "420", "### ### ###"),
    Country("SK", "Словаччина", "421", "### ### ###"),
    Country("RO", "Румунія", "40", "### ### ###"),
    Country("MD", "Молдова", "373", "## ### ###"),
    Country("HU", "Угорщина", "36", "## ### ####"),
    Country("BG", "Болгарія", "359", "### ### ###"),
    Country("LT", "Литва", "370", "### #####"),
    Country("LV", "Латвія", "371", "## ### ###"),
    Country("EE", "Естонія", "372", "#### ####"),
    Country("FR", "Франція", "33", "# ## ## ## ##"),
    Country("ES", "Іспанія", "34", "### ## ## ##"),
    Country("IT", "Італія", "39", "### ### ####"),
    Country("PT", "Португалія", "351", "### ### ###"),
    Country("NL", "Нідерланди", "31", "## ### ####"),
    Country("BE", "Бельгія", "32", "### ## ## ##"),
    Country("AT", "Австрія", "43", "### ### ####"),
    Country("CH", "Швейцарія", "41", "## ### ## ##"),
    Country("SE", "Швеція", "46", "## ### ## ##"),
    Country("NO", "Норвегія", "47", "### ## ###"),
    Country("DK", "Данія", "45", "## ## ## ##"),
    Country("FI", "Фінляндія", "358", "## ### ####"),
    Country("IE", "Ірландія", "353", "## ### ####"),
    Country("GR", "Греція", "30", "### ### ####"),
    Country("HR", "Хорватія", "385", "## ### ####"),
    Country("RS", "Сербія", "381", "## ### ####"),
    Country("SI", "Словенія", "386", "## ### ###"),
    Country("TR", "Туреччина", "90", "### ### ## ##"),
    Country("GE", "Грузія", "995", "### ## ## ##"),
    Country("AZ", "Азербайджан", "994", "## ### ## ##"),
    Country("KZ", "Казахстан", "7", "### ### ## ##"),
    Country("IL", "Ізраїль", "972", "## ### ####"),
)

/**
 * Matches the ISO code ignoring case; null or an unlisted code returns the first entry, so both ua
 * and XX give Україна.
 */
fun countryOf(iso: String?): Country =
    Countries.firstOrNull { it.iso.equals(iso, ignoreCase = true) } ?: Countries.first()

/** Whether this region is in the offered country list. */
fun isOffered(iso: String?): Boolean = Countries.any { it.iso.equals(iso, ignoreCase = true) }

/**
 * The country a phone digit-string (international form, as a user would type it) belongs to, matched
 * by its LONGEST dial-code prefix. Longest wins so a `1` (US/CA) never shadows a longer code.
 */
fun countryByDialPrefix(digits: String): Country? =
    Countries.filter { digits.startsWith(it.dial) }.maxByOrNull { it.dial.length }

/**
 * Expects a code point at or above 0x10000. Example: 0x1F1E6 minus 0x10000 is 0xF1E6. Shifting
 * right by 10 gives 0x3C, plus 0xD800 is 0xD83C. The low ten bits, 0x1E6, plus 0xDC00 is 0xDDE6.
 */
internal fun codePointToString(codePoint: Int): String {
    val v = codePoint - SUPPLEMENTARY_BASE
    val high = ((v shr SURROGATE_SHIFT) + HIGH_SURROGATE).toChar()
    val low = ((v and LOW_MASK) + LOW_SURROGATE).toChar()
    return charArrayOf(high, low).concatToString()
}
