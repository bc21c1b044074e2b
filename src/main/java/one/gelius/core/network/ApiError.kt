package one.gelius.core.network

/**
 * The closed set of ways a request can fail.
 */
sealed interface ApiError {

    /** The request never reached a server. */
    data class Network(val cause: Throwable) : ApiError

    /** The server answered with an error status carrying a problem document. */
    data class Http(val status: Int, val problem: ProblemDetail) : ApiError {
        /** The machine code of the problem document. */
        val code: String get() = problem.code
    }

    /** The server answered with a body we couldn't accept. */
    data class Malformed(val cause: Throwable) : ApiError

    /** Our session is no longer valid; the user must sign in again. */
    data object SessionExpired : ApiError
}
