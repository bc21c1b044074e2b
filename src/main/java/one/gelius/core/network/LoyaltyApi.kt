/*
 * Reads the account's bonuses, promo codes and subscriptions with a Bearer token. On a 401, it
 * refreshes once with the rejected token and resends. Each call runs inside apiCall, which turns
 * thrown API, I/O and decoding errors into a Result. Cancellation is rethrown. sendGet builds
 * every request, adding the locale query only when one is given.
 */
package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.ContentConvertException
import kotlinx.serialization.SerializationException
import one.gelius.core.network.dto.BonusDto
import one.gelius.core.network.dto.PromoCodeDto
import one.gelius.core.network.dto.SubscriptionDto
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Base path for all three loyalty reads; the endpoint names are appended to it.
 */
private const val LOYALTY = "/api/v1/loyalty"

/** REST-клиент лояльности: бонусы, промокоды и подписки. */
class LoyaltyApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {
    /**
     * Bonuses take no locale, so sendGet adds no query parameter for this call.
     */
    suspend fun bonuses(): Result<BonusDto> =
        apiCall {
            val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
            // var lets the retried response replace the first one, so the checks below see only
            // the latest status.
            var response = sendGet(path = "$LOYALTY/bonuses", token = token)
            if (response.status == HttpStatusCode.Unauthorized) {
                // A missing or failed refresh ends the call with SessionExpired, and no second GET
                // is sent.
                val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
                response = sendGet(path = "$LOYALTY/bonuses", token = refreshed)
            }
            // Any non-2xx final status, including a second 401, is thrown as ApiException and
            // returned as a failure by apiCall.
            if (!response.status.isSuccess()) throw ApiException(response.toApiError())
            response.body<BonusDto>()
        }

    /**
     * A null locale omits the parameter entirely, so no empty locale value is sent.
     */
    suspend fun promoCodes(locale: String?): Result<List<PromoCodeDto>> =
        apiCall {
            val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
            var response = sendGet(path = "$LOYALTY/promo-codes", token = token, locale = locale)
            if (response.status == HttpStatusCode.Unauthorized) {
                val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
                // The retry repeats the same path and locale with the refreshed token.
                response = sendGet(path = "$LOYALTY/promo-codes", token = refreshed, locale = locale)
            }
            if (!response.status.isSuccess()) throw ApiException(response.toApiError())
            response.body<List<PromoCodeDto>>()
        }

    /**
     * Follows the same token and retry steps as promoCodes, against the subscriptions path.
     */
    suspend fun subscriptions(locale: String?): Result<List<SubscriptionDto>> =
        apiCall {
            val token = session.accessToken() ?: throw ApiException(ApiError.SessionExpired)
            var response = sendGet(path = "$LOYALTY/subscriptions", token = token, locale = locale)
            if (response.status == HttpStatusCode.Unauthorized) {
                val refreshed = session.refresh(token) ?: throw ApiException(ApiError.SessionExpired)
                response = sendGet(path = "$LOYALTY/subscriptions", token = refreshed, locale = locale)
            }
            if (!response.status.isSuccess()) throw ApiException(response.toApiError())
            response.body<List<SubscriptionDto>>()
        }

    /** Оборачивает вызов в Result; отмену пробрасывает, сетевые и ошибки разбора переводит в ApiError. */
    private inline fun <T> apiCall(block: () -> T): Result<T> =
        try {
            // apiCall is inline, so a suspending block can run inside it; its result is wrapped as
            // success only if nothing was thrown.
            Result.success(block())
        } catch (e: CancellationException) {
            // Rethrowing cancellation lets the coroutine stop instead of returning a failed
            // Result.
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

    /**
     * Builds and sends one GET with the given token. Callers invoke it once and, after a 401,
     * again with the refreshed token.
     */
    private suspend fun sendGet(
        path: String,
        token: String,
        locale: String? = null,
    ): HttpResponse =
        client.get {
            url(path)
            bearer(token)
            // With locale "en", the request goes to the path with ?locale=en.
            if (locale != null) parameter("locale", locale)
        }

    /**
     * Adds the token as "Bearer <token>" in the Authorization header of each request.
     */
    private fun HttpRequestBuilder.bearer(token: String) {
        header(HttpHeaders.Authorization, "Bearer $token")
    }
}
