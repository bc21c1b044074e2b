/*
 * Wraps the accounts HTTP endpoints as suspend functions that return a Result and never throw API
 * failures. Calls made without a token go through post, which uses send to post a JSON body. Send
 * turns any non-2xx status into an ApiException holding the decoded error, and post then decodes a
 * successful body into the reified type. runCatchingApi folds those exceptions, and network or
 * decoding failures, into a failed Result. Calls on the signed-in account hand a lambda to the
 * session, which supplies the token that bearer writes into the Authorization header.
 */
package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import one.gelius.core.network.dto.AuthResponseDto
import one.gelius.core.network.dto.ChallengeIssuedDto
import one.gelius.core.network.dto.InstallationDto
import one.gelius.core.network.dto.TokenPairDto
import one.gelius.core.network.dto.UserDto

private const val BASE = "/api/v1/accounts"

/**
 * Accounts endpoints. Sign-in, refresh and password reset go without a token; the calls on the
 * signed-in account (`me`) carry the session's bearer and retry once after a refresh on 401.
 */
class AccountsApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {
    suspend fun register(email: String, password: String, displayName: String, installation: InstallationDto): Result<AuthResponseDto> =
        post("$BASE/register", buildJsonObject {
            put("email", email)
            put("password", password)
            put("display_name", displayName)
            // The installation is encoded with GeliusJson into a nested JSON element, so the
            // server receives an object under "installation" rather than a quoted string.
            put("installation", GeliusJson.encodeToJsonElement(InstallationDto.serializer(), installation))
        })

    suspend fun login(email: String, password: String, installation: InstallationDto): Result<AuthResponseDto> =
        post("$BASE/login", buildJsonObject {
            put("email", email)
            put("password", password)
            put("installation", GeliusJson.encodeToJsonElement(InstallationDto.serializer(), installation))
        })

    suspend fun signInWithGoogle(idToken: String, installation: InstallationDto): Result<AuthResponseDto> =
        post("$BASE/google", buildJsonObject {
            put("id_token", idToken)
            put("installation", GeliusJson.encodeToJsonElement(InstallationDto.serializer(), installation))
        })

    suspend fun signInWithApple(idToken: String, fullName: String, installation: InstallationDto): Result<AuthResponseDto> =
        post("$BASE/apple", buildJsonObject {
            put("id_token", idToken)
            put("full_name", fullName)
            put("installation", GeliusJson.encodeToJsonElement(InstallationDto.serializer(), installation))
        })

    /**
     * Only the phone is sent here; the installation goes with the verify step, the call that
     * returns an AuthResponseDto.
     */
    suspend fun startPhoneLogin(phone: String): Result<ChallengeIssuedDto> =
        post("$BASE/phone/start", buildJsonObject { put("phone", phone) })

    suspend fun verifyPhoneLogin(phone: String, code: String, installation: InstallationDto): Result<AuthResponseDto> =
        post("$BASE/phone/verify", buildJsonObject {
            put("phone", phone)
            put("code", code)
            put("installation", GeliusJson.encodeToJsonElement(InstallationDto.serializer(), installation))
        })

    /** Trades [refreshToken] for a new pair. Unauthenticated, so a refresh never triggers another. */
    suspend fun refresh(refreshToken: String): Result<TokenPairDto> =
        post("$BASE/token/refresh", buildJsonObject { put("refresh_token", refreshToken) })

    suspend fun forgotPassword(email: String): Result<ChallengeIssuedDto> =
        post("$BASE/password/forgot", buildJsonObject { put("email", email) })

    /**
     * Unlike post, nothing is decoded on success, so any 2xx answer counts as done whatever its
     * body; a non-2xx still comes back as a failed Result through the ApiException that send
     * throws.
     */
    suspend fun resetPassword(email: String, code: String, newPassword: String): Result<Unit> = runCatchingApi {
        send("$BASE/password/reset", buildJsonObject {
            put("email", email)
            put("code", code)
            put("new_password", newPassword)
        })
        // Explicit Unit makes the block's value match Result<Unit>, so the HttpResponse from send
        // is dropped.
        Unit
    }

    /**
     * Returns Result<Unit>, so no response model is read for logout.
     */
    suspend fun logout(): Result<Unit> =
        session.authorizedUnitCall { token -> client.post("$BASE/logout") { bearer(token) } }

    suspend fun me(): Result<UserDto> =
        session.authorizedCall { token -> client.get("$BASE/me") { bearer(token) } }

    suspend fun startPhoneAttach(phone: String): Result<ChallengeIssuedDto> =
        session.authorizedCall { token ->
            client.post("$BASE/me/phone/start") { bearer(token); json(buildJsonObject { put("phone", phone) }) }
        }

    suspend fun verifyPhoneAttach(phone: String, code: String): Result<UserDto> =
        session.authorizedCall { token ->
            client.post("$BASE/me/phone/verify") {
                bearer(token)
                // Both fields go in one object, e.g. phone "+100" and code "1234" give
                // {"phone":"+100","code":"1234"}.
                json(buildJsonObject { put("phone", phone); put("code", code) })
            }
        }

    suspend fun startEmailVerification(): Result<ChallengeIssuedDto> =
        session.authorizedCall { token -> client.post("$BASE/me/email/start") { bearer(token) } }

    suspend fun verifyEmail(code: String): Result<UserDto> =
        session.authorizedCall { token ->
            client.post("$BASE/me/email/verify") { bearer(token); json(buildJsonObject { put("code", code) }) }
        }

    /**
     * Reified so body<T>() knows the target type at the call site; send has already rejected
     * non-2xx, so a body that fails to match T ends up as ApiError.Malformed.
     */
    private suspend inline fun <reified T> post(path: String, body: JsonObject): Result<T> =
        runCatchingApi { send(path, body).body<T>() }

    /** Posts [body] without a token; a non-2xx answer is thrown as its [ApiError]. */
    private suspend fun send(path: String, body: JsonObject): HttpResponse {
        // No bearer is set, which is why refresh and the sign-in calls cannot depend on a live
        // session.
        val response = client.post(path) { json(body) }
        // toApiError prefers the server's problem body and falls back to a generic problem built
        // from the status and up to 200 characters of body text.
        if (!response.status.isSuccess()) throw ApiException(response.toApiError())
        return response
    }

    private fun HttpRequestBuilder.json(body: JsonObject) {
        // The JSON content type is set before setBody so Ktor's content negotiation picks a JSON
        // serializer for the JsonObject.
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    private fun HttpRequestBuilder.bearer(token: String) {
        // For token abc the header becomes "Bearer abc".
        header(HttpHeaders.Authorization, "Bearer $token")
    }
}
