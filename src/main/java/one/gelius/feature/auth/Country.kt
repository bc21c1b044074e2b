package one.gelius.feature.auth

/** A country in the auth-phone grid. [mask] uses `#` for a digit. */
data class Country(val iso: String, val name: String, val dial: String, val mask: String) {
    /**
     * The number of national digits the mask accepts. For example, "## ### ## ##" allows 9.
     */
    val maxDigits: Int get() = mask.count { it == '#' }
    /**
     * Each ISO letter maps to a regional indicator symbol, and two such symbols render as a flag.
     * This assumes an uppercase A to Z code; other characters give code points outside the
     * indicator range.
     */
    val flag: String get() = iso.map { codePointToString(REGIONAL_A + (it - 'A')) }.joinToString("")

    private companion object {
        // Regional indicator symbol letter A
        const val REGIONAL_A = 0x1F1E6
    }
}
