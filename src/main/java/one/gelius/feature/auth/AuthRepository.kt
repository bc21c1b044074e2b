package one.gelius.feature.auth

import kotlinx.coroutines.flow.StateFlow
import one.gelius.core.network.AccountsApi
import one.gelius.core.network.ApiError
import one.gelius.core.network.SessionManager
import one.gelius.core.network.SessionState
import one.gelius.core.network.apiError
import one.gelius.core.network.dto.AuthResponseDto
import one.gelius.core.network.dto.ChallengeIssuedDto
import one.gelius.core.network.dto.InstallationDto
import one.gelius.core.network.dto.UserDto

/**
 * Owns the auth flows and the install identity. The HTTP work goes through the typed
 * [AccountsApi]; the token handling goes through [SessionManager]; each sign-in call carries
 * an [InstallationDto] describing this installation.
 */
class AuthRepository(
    private val api: AccountsApi,
    private val session: SessionManager,
    private val device: DeviceDescription,
) {
    /** The region advertised on this platform. */
    val region: String get() = device.region

    /** Observable session state for navigation. */
    val sessionState: StateFlow<SessionState> get() = session.state

    /** Re-hydrate a persisted session on app start. */
    suspend fun restoreSession() {
        session.restore()
    }

    /**
     * Every sign-in path attaches a freshly built installation() and goes through finish, so they
     * share the same token handling.
     */
    suspend fun register(email: String, password: String, displayName: String = ""): AuthOutcome =
        finish(api.register(email = email, password = password, displayName = displayName, installation = installation()))

    suspend fun signIn(email: String, password: String): AuthOutcome =
        finish(api.login(email = email, password = password, installation = installation()))

    suspend fun signInWithGoogle(idToken: String): AuthOutcome =
        finish(api.signInWithGoogle(idToken = idToken, installation = installation()))

    suspend fun signInWithApple(idToken: String, fullName: String = ""): AuthOutcome =
        finish(api.signInWithApple(idToken = idToken, fullName = fullName, installation = installation()))

    // Phone OTP: ask for a code, then confirm it once entered.
    suspend fun requestPhoneCode(phone: String): Result<ChallengeIssuedDto> = api.startPhoneLogin(phone)

    /**
     * Second half of the phone flow, after requestPhoneCode has issued a code.
     */
    suspend fun signInWithPhoneCode(phone: String, code: String): AuthOutcome =
        finish(api.verifyPhoneLogin(phone = phone, code = code, installation = installation()))

    // Email password reset: ask for a code, then set a new password in one step.
    suspend fun requestPasswordReset(email: String): Result<ChallengeIssuedDto> = api.forgotPassword(email)

    /**
     * Returns Result<Unit> rather than AuthOutcome because no tokens are stored here.
     */
    suspend fun resetPassword(email: String, code: String, newPassword: String): Result<Unit> =
        api.resetPassword(email = email, code = code, newPassword = newPassword)

    // Attaching a phone / confirming an email while signed in.
    suspend fun requestPhoneAttachCode(phone: String): Result<ChallengeIssuedDto> = api.startPhoneAttach(phone)

    /** Confirms the attached phone, returning the updated account. */
    suspend fun confirmPhone(phone: String, code: String): Result<UserDto> = api.verifyPhoneAttach(phone, code)

    suspend fun requestEmailCode(): Result<ChallengeIssuedDto> = api.startEmailVerification()

    /** Confirms the account email, returning the updated account. */
    suspend fun confirmEmail(code: String): Result<UserDto> = api.verifyEmail(code)

    /** The signed-in account. */
    suspend fun currentUser(): Result<UserDto> = api.me()

    suspend fun signOut() {
        // The server logout runs first, while the session still holds its tokens; its result is
        // ignored, so the local session is cleared even when that call fails.
        api.logout()
        session.signOut()
    }

    /** Builds the install DTO from the per-installation id plus the platform metadata. */
    private suspend fun installation(): InstallationDto = InstallationDto(
        installationId = session.installationId(),
        platform = device.platform,
        appVersion = device.appVersion,
        osVersion = device.osVersion,
        deviceName = device.deviceName,
    )

    /** Persists a successful response's tokens, or maps a failure to a typed outcome. */
    private suspend fun finish(response: Result<AuthResponseDto>): AuthOutcome {
        // A failed call returns here, so the token step below only runs for a successful body;
        // when the failure carries no recognisable API error it is reported as Malformed with the
        // raw cause.
        response.onFailure { return AuthOutcome.Failure(response.apiError() ?: ApiError.Malformed(it)) }
        // Cannot throw at this point because the failure case has already returned.
        val body = response.getOrThrow()
        // Tokens are persisted before the outcome is built, so observers of sessionState see the
        // signed-in state by the time the caller gets Success; the server's installationId is
        // passed along with them.
        session.onSignedIn(
            accessToken = body.accessToken,
            refreshToken = body.refreshToken,
            expiresInSeconds = body.expiresIn,
            installationId = body.installationId,
        )
        // Success is only produced after onSignedIn completes; AuthStep.parse turns the server's
        // next steps into typed steps.
        return AuthOutcome.Success(
            user = body.user,
            isNewAccount = body.created,
            remainingSteps = AuthStep.parse(body.nextSteps),
        )
    }
}
