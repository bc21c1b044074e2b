package one.gelius.feature.devices

import one.gelius.protocol.codec.EarbudsBeacon
import one.gelius.protocol.codec.EarbudsNameMatcher
import one.gelius.protocol.codec.KnownEarbuds

/**
 * Answers "which product is this?" from the catalogue when it can, and from the built-in table when it can't.
 *
 * @param fromCatalogue      The catalogue as last seen, or `null` if we have never had one.
 */
class ModelIdentifier(private val fromCatalogue: List<CatalogueItem>?) {

    /**
     * Only controllable items can supply a model code or pairing hint; looksLikeOurs alone also
     * counts the other items.
     */
    private val controllable: List<CatalogueItem> =
        (fromCatalogue ?: emptyList()).filter(CatalogueItem::isControllable)

    /** The model code for beacon, or `null` if no controllable catalogue item owns it. */
    fun modelFor(beacon: EarbudsBeacon): String? {
        // Once a catalogue has been seen, even an empty one, it alone decides; the built-in table
        // is only used when there has never been a catalogue.
        if (fromCatalogue != null) {
            return controllable
                .firstOrNull { BeaconId(beacon.brandId, beacon.productId) in it.beacons }
                ?.modelCode
        }

        return KnownEarbuds.modelFor(beacon)
    }

    /** The model code for an advertised name, or null if the name matches nothing. */
    fun modelForName(name: String?): String? {
        if (fromCatalogue == null) return KnownEarbuds.modelForName(name)

        // A null name matches nothing and never falls back to the built-in table here.
        val haystack = name?.lowercase() ?: return null

        // Blank markers are skipped, since an empty marker would be contained in every name.
        return controllable.firstOrNull { item ->
            item.nameMarkers.any { it.isNotBlank() && haystack.contains(it.lowercase()) }
        }?.modelCode
    }

    /**
     * Whether name looks like earbuds we could plausibly control at all: either the
     * built-in matcher accepts it, or it contains a name marker of any catalogue item.
     */
    fun looksLikeOurs(name: String?): Boolean {
        // The built-in matcher is always consulted, with or without a catalogue.
        if (EarbudsNameMatcher.matches(name)) return true

        val haystack = name?.lowercase() ?: return false
        return (fromCatalogue ?: emptyList()).any { item ->
            item.nameMarkers.any { it.isNotBlank() && haystack.contains(it.lowercase()) }
        }
    }

    /**
     * The first non-blank pairing hint among controllable items, or null when there is none.
     */
    val pairingHint: String?
        get() = controllable.firstOrNull { it.pairingHint.isNotBlank() }?.pairingHint
}
