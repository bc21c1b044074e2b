package one.gelius.app

import androidx.compose.runtime.MutableState

import one.gelius.feature.devices.CatalogueItem

/** Resolve a catalogued model into the gadget-control overlay, falling back to the add overlay. */
internal suspend fun loadGadgetOverlay(
    graph: AppGraph,
    item: CatalogueItem,
    overlay: MutableState<Overlay>,
) {
    // A failed device fetch yields null like an absent model, so either case falls through to the
    // add overlay rather than raising.
    val fresh = graph.devices.devices().getOrNull()?.find { it.modelCode == item.modelCode }
    overlay.value = if (fresh != null) Overlay.Control(fresh) else Overlay.Add
}
