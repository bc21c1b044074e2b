/*
 * Fetches the media station and playlist lists over HTTP GET and returns each outcome as a Result
 * instead of throwing. Both methods follow one path: request the path, turn a non-success status
 * into an ApiException built from the response, otherwise decode the body as a list. Network
 * errors map to ApiError.Network and decoding errors to ApiError.Malformed.
 */
package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import one.gelius.core.network.dto.PlaylistDto
import one.gelius.core.network.dto.StationDto

// Относительные пути.
private const val STATIONS = "/api/v1/media/stations"
private const val PLAYLISTS = "/api/v1/media/playlists"

/**
 * Тонкая обёртка над Ktor-клиентом. Возвращает [Result]; ошибки сети и разбора ответа заворачиваются в [ApiException].
 */
class MediaApi(private val client: HttpClient) {

    suspend fun stations(): Result<List<StationDto>> = try {
        val response: HttpResponse = client.request(STATIONS) { method = HttpMethod.Get }
        // Throwing here lets the ApiException catch below return it as a failure, and the body is
        // never decoded for an error status such as 404.
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        Result.success(response.body<List<StationDto>>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: ApiException) {
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(ApiException(ApiError.Network(e)))
    } catch (e: SerializationException) {
        // The status was already successful here, so a body that cannot be decoded counts as a
        // malformed response.
        Result.failure(ApiException(ApiError.Malformed(e)))
    } catch (e: ContentConvertException) {
        Result.failure(ApiException(ApiError.Malformed(e)))
    }

    /**
     * Same error mapping as stations(); only the decoded element type differs.
     */
    suspend fun playlists(): Result<List<PlaylistDto>> = try {
        val response: HttpResponse = client.request(PLAYLISTS) { method = HttpMethod.Get }
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        Result.success(response.body<List<PlaylistDto>>())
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
