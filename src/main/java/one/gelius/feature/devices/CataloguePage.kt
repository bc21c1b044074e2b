package one.gelius.feature.devices

/** One page of the catalogue; [nextPage] is null on the last one. */
data class CataloguePage(val items: List<CatalogueItem>, val nextPage: Int?)
