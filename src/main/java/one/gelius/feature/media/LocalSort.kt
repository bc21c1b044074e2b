package one.gelius.feature.media

/** How the local library is ordered — the field and direction in one value, so they can't disagree. */
data class LocalSort(val field: SortField = SortField.ADDED, val ascending: Boolean = SortField.ADDED.naturalAscending)
