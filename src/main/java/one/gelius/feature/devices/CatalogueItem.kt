package one.gelius.feature.devices

/** One catalogue product; [modelCode] is set for the products the app knows as a model. */
data class CatalogueItem(
    val key: String,
    val name: String,
    val imageUrl: String?,
    val category: String,
    val modelCode: String?,
    val app: AppSupport,
    /** Pairing guidance, blank when there is none. */
    val pairingHint: String,
    val beacons: List<BeaconId>,
    /** Name fragments that mark an advertised name as this product. */
    val nameMarkers: List<String>,
) {
    /** A known model that the app controls. */
    val isControllable: Boolean get() = modelCode != null && app == AppSupport.AVAILABLE
}
