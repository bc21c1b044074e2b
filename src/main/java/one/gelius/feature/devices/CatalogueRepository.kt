package one.gelius.feature.devices

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import one.gelius.core.network.ApiCache
import one.gelius.core.network.Cached
import one.gelius.core.network.CatalogueApi
import one.gelius.core.network.dto.CatalogueItemDto
import one.gelius.core.network.dto.CataloguePageDto
import one.gelius.core.network.dto.CategoryDto
import one.gelius.core.network.map
import one.gelius.core.network.nowMillis

/**
 * The public catalogue. [cache] (optional) keeps the first page and the category tree. Without it,
 * calls are plain network fetches.
 */
class CatalogueRepository(
    private val api: CatalogueApi,
    private val locale: String,
    private val cache: ApiCache? = null,
) {
    /**
     * A null category maps to an empty suffix, so "no filter" has its own key; keys also split by
     * locale so a language change never serves the other language's copy.
     */
    private fun pageKey(category: String?) = "catalogue.first.$locale.${category.orEmpty()}"
    private val categoriesKey = "catalogue.categories.$locale"

    /**
     * Built once and shared by the read and write of the category tree, so both sides use the same
     * list format.
     */
    private val categorySerializer: KSerializer<List<CategoryDto>> = ListSerializer(CategoryDto.serializer())

    /**
     * Writes to the cache happen only on success; a failed fetch leaves the previous copy in
     * place.
     */
    suspend fun page(number: Int, category: String? = null): Result<CataloguePage> =
        api.page(number, locale, category = category)
            .onSuccess {
                // Only page one is kept in the cache.
                if (number == 1) cache?.write(pageKey(category), CataloguePageDto.serializer(), it)
            }
            .map { it.toPage() }

    /** The remembered first page, or null without a cache or a stored copy. */
    fun cachedFirstPage(category: String?): Cached<CataloguePage>? =
        cache?.read(pageKey(category), CataloguePageDto.serializer())?.map { it.toPage() }

    /** The remembered category tree, or null without a cache or a stored copy. */
    fun cachedCategories(): Cached<List<CatalogueCategory>>? =
        cache?.read(categoriesKey, categorySerializer)?.map { list -> list.map { it.toCategory() } }

    /** The cache clock; the system clock without a cache. */
    fun now(): Long = cache?.now() ?: nowMillis()

    /**
     * Without a cache nothing counts as fresh, so callers always go to the network.
     */
    fun isFresh(atMillis: Long, ttlMillis: Long): Boolean = cache?.isFresh(atMillis, ttlMillis) ?: false

    suspend fun categories(): Result<List<CatalogueCategory>> =
        api.categories(locale)
            .onSuccess { cache?.write(categoriesKey, categorySerializer, it) }
            .map { list -> list.map { it.toCategory() } }
}

internal fun CataloguePageDto.toPage(): CataloguePage = CataloguePage(results.map { it.toItem() }, nextPage)

internal fun CategoryDto.toCategory(): CatalogueCategory = CatalogueCategory(slug, name, icon)

/** A blank model code means a product the app doesn't know as a model; an unknown app state reads as NONE. */
internal fun CatalogueItemDto.toItem(): CatalogueItem =
    CatalogueItem(
        key = key,
        name = name,
        imageUrl = imageUrl,
        category = category,
        modelCode = modelCode.ifBlank { null },
        app = when (app) {
            "available" -> AppSupport.AVAILABLE
            "coming_soon" -> AppSupport.COMING_SOON
            else -> AppSupport.NONE
        },
        pairingHint = pairingHint,
        beacons = beacons.map { BeaconId(it.brandId, it.productId) },
        nameMarkers = nameMarkers,
    )

/**
 * Every catalogue product known as a model, read page by page; fails when any page does.
 */
suspend fun controllable(catalogue: CatalogueRepository): Result<List<CatalogueItem>> {
    val models = mutableListOf<CatalogueItem>()
    var next: Int? = 1
    while (next != null) {
        val page = catalogue.page(next).getOrElse { return Result.failure(it) }
        models += page.items.filter { it.modelCode != null }
        next = page.nextPage
    }
    return Result.success(models)
}
