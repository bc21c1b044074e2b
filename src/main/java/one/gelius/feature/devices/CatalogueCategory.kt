package one.gelius.feature.devices

/** A gadget category from the catalogue. */
data class CatalogueCategory(val slug: String, val name: String, val icon: String)
