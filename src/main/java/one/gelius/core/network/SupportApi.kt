/*
 * Sends the support requests of the signed-in user as suspend calls that each return a Result.
 * Each method hands session.authorizedCall a lambda that receives a token and sends one Ktor
 * request with it, so no method reads the token itself. Reads are GETs, while opening, posting and
 * closing are POSTs, and the two that carry data mark the body as JSON.
 */
package one.gelius.core.network

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import one.gelius.core.network.dto.NewMessageRequest
import one.gelius.core.network.dto.NewTicketRequest
import one.gelius.core.network.dto.SupportMessageDto
import one.gelius.core.network.dto.TicketDto
import one.gelius.core.network.dto.TicketThreadDto

/**
 * Prefix for every path below, with ticket ids added as path segments.
 */
private const val SUPPORT = "/api/v1/support"

/**
 * Support tickets of the signed-in user. Every call carries the bearer and retries once after a
 * refresh on 401. [clientId] keys a submission so a retried one is not taken twice.
 */
class SupportApi(
    private val client: HttpClient,
    private val session: SessionManager,
) {
    suspend fun tickets(): Result<List<TicketDto>> =
        session.authorizedCall { token -> client.get("$SUPPORT/tickets") { bearer(token) } }

    /**
     * deviceId may be null, and it goes into the request body with clientId and the ticket fields.
     */
    suspend fun open(topic: String, subject: String, message: String, deviceId: String?, clientId: String): Result<TicketThreadDto> =
        session.authorizedCall { token ->
            client.post("$SUPPORT/tickets") {
                bearer(token)
                contentType(ContentType.Application.Json)
                setBody(NewTicketRequest(topic, subject, message, deviceId, clientId))
            }
        }

    /** The ticket with its messages. */
    suspend fun conversation(ticketId: String): Result<TicketThreadDto> =
        session.authorizedCall { token -> client.get("$SUPPORT/tickets/$ticketId") { bearer(token) } }

    /**
     * Yields only the new message, not the whole thread.
     */
    suspend fun send(ticketId: String, body: String, clientId: String): Result<SupportMessageDto> =
        session.authorizedCall { token ->
            client.post("$SUPPORT/tickets/$ticketId/messages") {
                bearer(token)
                contentType(ContentType.Application.Json)
                setBody(NewMessageRequest(body, clientId))
            }
        }

    /**
     * A POST with no body, answered with the ticket alone.
     */
    suspend fun close(ticketId: String): Result<TicketDto> =
        session.authorizedCall { token -> client.post("$SUPPORT/tickets/$ticketId/close") { bearer(token) } }

    private fun HttpRequestBuilder.bearer(token: String) {
        header(HttpHeaders.Authorization, "Bearer $token")
    }
}
