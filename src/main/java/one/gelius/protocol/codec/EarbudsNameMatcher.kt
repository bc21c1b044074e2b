/*
 * Case-insensitive substring match of an advertised name against known fragments; null never
 * matches.
 */
package one.gelius.protocol.codec

/** Фильтр по рекламируемому имени устройства. */
object EarbudsNameMatcher {

    private val KNOWN = listOf("krazi", "gelius", "gp-tws026", "tws026")

    fun matches(advertisedName: String?): Boolean {
        val name = advertisedName?.lowercase() ?: return false
        return KNOWN.any { it in name }
    }
}
