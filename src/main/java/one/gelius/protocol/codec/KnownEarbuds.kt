package one.gelius.protocol.codec

/**
 * The earbud models recognised by beacon identity or by advertised name. Exact entries only,
 * never a range: a beacon that matches nothing here is not treated as a known model.
 */
object KnownEarbuds {
    /** A beacon identity: `brandId` and `productId`. */
    data class Key(val brandId: Int, val productId: Int)

    /**
     * Lookup is by exact brandId and productId pair, so a beacon with the right brand and any
     * other product id yields no model.
     */
    private val models: Map<Key, String> = mapOf(
        Key(47, 24) to "GP-TWS026",
    )

    /**
     * Lower-case name fragments that identify the `GP-TWS026` model when a scan caught a name
     * but no beacon frame.
     */
    private const val PROOVE_INTRO_PRO = "PROOVE-INTRO-PRO"
    /**
     * Kept apart from PROOVE_INTRO_PRO because matching runs on the lower-cased name, where the
     * upper-case code with hyphens would never match.
     */
    private const val PROOVE_NAME = "proove intro pro"
    private val NAME_MARKERS = listOf("krazi", "tws026")

    /** The model code for [beacon], or null when this beacon is not a known model. */
    fun modelFor(beacon: EarbudsBeacon): String? =
        models[Key(beacon.brandId, beacon.productId)]

    /**
     * The model code a device *name* points to, for scans that caught no beacon frame at all.
     * Matching is case-insensitive; null when [name] is null or matches no known model.
     */
    fun modelForName(name: String?): String? {
        // Lower-casing here lets the lower-case markers and PROOVE_NAME match names in any case.
        val n = name?.lowercase() ?: return null
        return when {
            // Order matters: a name holding both a marker and the Proove phrase resolves to
            // GP-TWS026, because this branch is tried first.
            NAME_MARKERS.any(n::contains) -> "GP-TWS026"
            n.contains(PROOVE_NAME) -> PROOVE_INTRO_PRO
            else -> null
        }
    }

    /** Whether [modelCode] is one of the known model codes. */
    fun isKnownModel(modelCode: String): Boolean =
        modelCode in models.values || modelCode == PROOVE_INTRO_PRO

    /** Whether [beacon] is one of the models above. */
    fun isKnown(beacon: EarbudsBeacon): Boolean = modelFor(beacon) != null
}
