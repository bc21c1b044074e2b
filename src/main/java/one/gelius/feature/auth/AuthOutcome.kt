/*
 * Result of an auth attempt: either an ApiError, or the user with a new-account flag and the
 * AuthSteps still outstanding.
 */
package one.gelius.feature.auth

import one.gelius.core.network.ApiError
import one.gelius.core.network.dto.UserDto

sealed interface AuthOutcome {
    data class Failure(val error: ApiError) : AuthOutcome

    data class Success(val user: UserDto, val isNewAccount: Boolean, val remainingSteps: List<AuthStep>) : AuthOutcome
}
