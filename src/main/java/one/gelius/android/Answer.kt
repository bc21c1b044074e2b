package one.gelius.android

import io.ktor.http.HttpStatusCode

/** A response body together with the status to reply with and its content type. */
class Answer(
    val content: String,
    val status: HttpStatusCode = HttpStatusCode.OK,
    val contentType: String = "application/json",
)
