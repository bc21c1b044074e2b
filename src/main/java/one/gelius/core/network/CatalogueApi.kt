/*
 * Wraps the catalogue's page and category GET endpoints and returns each outcome as a Result. Both
 * methods follow the same path: send the request, decode the body on a 2xx status, or else throw
 * an ApiException built from the response. The catch chain then turns the known exception types
 * into ApiError kinds, while cancellation is rethrown.
 */
package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import kotlinx.serialization.SerializationException
import one.gelius.core.network.dto.CataloguePageDto
import one.gelius.core.network.dto.CategoryDto
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Base path for both requests; categories appends "/categories" to it.
 */
private const val CATALOGUE = "/api/v1/devices/catalogue"

/** Catalogue endpoint wrapper. */
class CatalogueApi internal constructor(
    private val client: HttpClient,
) {

    suspend fun page(
        page: Int,
        locale: String,
        pageSize: Int? = null,
        category: String? = null,
    ): Result<CataloguePageDto> = try {
        val response = client.get {
            url(CATALOGUE)
            parameter("page", page)
            parameter("locale", locale)
            // A null optional argument adds no query parameter at all, rather than an empty one.
            if (pageSize != null) parameter("page_size", pageSize)
            if (category != null) parameter("category", category)
        }
        if (response.status.isSuccess()) {
            Result.success(response.body<CataloguePageDto>())
        } else {
            // Thrown inside the try so that the ApiException catch below returns it as a failure,
            // alongside the other failures.
            throw ApiException(response.toApiError())
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        Result.failure(e)
    } catch (e: IOException) {
        // Transport failures become ApiError.Network.
        Result.failure(ApiException(ApiError.Network(e)))
    } catch (e: SerializationException) {
        // Both serialization and content-conversion errors mean the body could not be decoded, so
        // both map to Malformed.
        Result.failure(ApiException(ApiError.Malformed(e)))
    } catch (e: ContentConvertException) {
        Result.failure(ApiException(ApiError.Malformed(e)))
    }

    /**
     * The catalogue's category list. Same error contract as [page].
     */
    suspend fun categories(locale: String): Result<List<CategoryDto>> = try {
        val response = client.get {
            url("$CATALOGUE/categories")
            parameter("locale", locale)
        }
        if (response.status.isSuccess()) {
            Result.success(response.body<List<CategoryDto>>())
        } else {
            throw ApiException(response.toApiError())
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(ApiException(ApiError.Network(e)))
    } catch (e: SerializationException) {
        Result.failure(ApiException(ApiError.Malformed(e)))
    } catch (e: ContentConvertException) {
        Result.failure(ApiException(ApiError.Malformed(e)))
    }
}
