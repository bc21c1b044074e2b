/*
 * Exercises the email, phone, password-reset, verification and social sign-in controllers through
 * AuthRepository and AccountsApi against a MockEngine. The engine answers each path from a map
 * that tests fill with success or error bodies, and records every path and body it receives. It
 * runs on a StandardTestDispatcher bound to runTest's scheduler, so requests go out only when the
 * test calls runCurrent, and advanceTimeBy moves the resend countdowns. repository() must run
 * first, because it also creates the SessionManager that the assertions read.
 */
package one.gelius.feature.auth

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockEngineConfig
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import one.gelius.core.network.AccountsApi
import one.gelius.core.network.ApiConfig
import one.gelius.core.network.SessionManager
import one.gelius.core.network.SessionState
import one.gelius.core.network.createHttpClient
import one.gelius.core.storage.InMemoryTokenStorage
import one.gelius.core.storage.StoredSession
import org.junit.Test

/** The auth jobs through their controllers and AuthRepository, over AccountsApi on a MockEngine. */
class AuthFlowsTest {
    /**
     * The user object embedded in the sign-in bodies, and returned on its own by the verify
     * endpoints.
     */
    private val user = """{"id":"u1","email":"ann@mail.example","phone":"+48123456789"}"""
    /**
     * The steps text goes into next_steps as it stands, so callers pass step names already quoted
     * and comma separated.
     */
    private fun signedIn(steps: String = "") =
        """{"access_token":"a1","refresh_token":"r1","expires_in":3600,"installation_id":"i1",
           "created":true,"next_steps":[$steps],"user":$user}"""
    /**
     * A code challenge that allows a resend after 30 seconds; the phone and reset tests check that
     * countdown.
     */
    private val challenge = """{"destination":"+48*****789","resend_after_seconds":30}"""

    /** Answers by path below /api/v1/accounts; `calls` lists each path asked for with its body. */
    private val answers = mutableMapOf<String, Pair<HttpStatusCode, String>>()
    /**
     * Each request's path, without the /api/v1/accounts prefix, paired with its decoded body, in
     * order.
     */
    private val calls = mutableListOf<Pair<String, String>>()
    private val storage = InMemoryTokenStorage()
    /**
     * Set inside repository(), so reading it before that call throws.
     */
    private lateinit var session: SessionManager

    private fun TestScope.repository(): AuthRepository {
        val engine = MockEngine(MockEngineConfig().apply {
            // Shares runTest's scheduler, so engine work runs only when the test advances it.
            dispatcher = StandardTestDispatcher(testScheduler)
            addHandler { request ->
                val path = request.url.encodedPath.removePrefix("/api/v1/accounts")
                calls += path to request.body.toByteArray().decodeToString()
                // A path with no prepared answer gets 204 No Content with an empty body.
                val (status, body) = answers[path] ?: (HttpStatusCode.NoContent to "")
                respond(body, status, headersOf(HttpHeaders.ContentType, "application/json"))
            }
        })
        // Refresh always fails, so only tokens obtained in the test or written to storage are
        // usable.
        session = SessionManager(storage, { Result.failure(IllegalStateException("no refresh")) })
        val api = AccountsApi(createHttpClient(engine, ApiConfig("api.test")), session)
        // The region PL is what the phone controllers fall back to for numbers without a country
        // code.
        return AuthRepository(api, session, DeviceDescription("android", "1.0", "15", "Pixel", region = "PL"))
    }

    private fun answer(path: String, body: String) {
        answers[path] = HttpStatusCode.OK to body
    }

    /**
     * The error body carries the code and repeats the HTTP status; the controllers turn the code
     * into an AuthMessage.
     */
    private fun fail(path: String, code: String, status: HttpStatusCode = HttpStatusCode.BadRequest) {
        answers[path] = status to """{"code":"$code","status":${status.value}}"""
    }

    @Test
    fun signInWithEmail() = runTest {
        val email = EmailAuthController(repository(), backgroundScope)
        // Refused before any request: a malformed address, then a short password.
        email.onEmailChanged("ann@mail")
        email.onPasswordChanged("secret1")
        email.submit()
        // Rejected locally: "ann@mail" has no domain suffix.
        assertEquals(EmailField.EMAIL to EmailMessage.EMAIL_LOOKS_WRONG, email.state.value.fieldError)
        email.onEmailChanged(" ann@mail.example ")
        email.onPasswordChanged("12345")
        email.submit()
        // Five characters fails the length rule, while "secret1" with seven characters passes it
        // in the register test.
        assertEquals(EmailField.PASSWORD to EmailMessage.PASSWORD_TOO_SHORT, email.state.value.fieldError)
        // Neither rejected submit reached the network.
        assertTrue(calls.isEmpty())

        fail("/login", "invalid_credentials", HttpStatusCode.Unauthorized)
        email.onPasswordChanged("wrong-one")
        email.submit()
        // Lets the launched request and its response run before the state is read.
        runCurrent()
        assertEquals(AuthMessage.WRONG_EMAIL_OR_PASSWORD, email.state.value.message)
        // A wrong-credentials answer clears the password but leaves the email.
        assertEquals("", email.state.value.password)
        assertEquals("That email and password do not match.", defaultAuthStrings.message(email.state.value.message!!))

        // The unknown step name is dropped, leaving only VERIFY_PHONE in remainingSteps.
        answer("/login", signedIn("\"verify_phone\",\"unknown\""))
        email.onPasswordChanged("right-one")
        email.submit()
        runCurrent()
        assertTrue(email.state.value.done)
        assertEquals(listOf(AuthStep.VERIFY_PHONE), email.state.value.remainingSteps)
        // The address went out trimmed of the spaces typed above.
        assertTrue(calls.last().second.contains("\"email\":\"ann@mail.example\""))
        assertEquals(SessionState.SignedIn("a1"), session.state.value)
        // Signing in stores the installation id from the response.
        assertEquals("i1", storage.readInstallationId())
    }

    @Test
    fun registerAndEmailInUse() = runTest {
        val email = EmailAuthController(repository(), backgroundScope)
        email.switchTo(EmailAuthMode.REGISTER)
        email.onEmailChanged("ann@mail.example")
        email.onPasswordChanged("secret1")
        email.onDisplayNameChanged(" Ann ")
        fail("/register", "email_in_use", HttpStatusCode.Conflict)
        email.submit()
        runCurrent()
        // email_in_use switches the form to sign-in mode and keeps the password, so the user can
        // sign in straight away.
        assertEquals(EmailAuthMode.SIGN_IN, email.state.value.mode)
        assertEquals(AuthMessage.EMAIL_ALREADY_REGISTERED, email.state.value.message)
        assertEquals("secret1", email.state.value.password)
        // Only one request was sent, and the display name in it was trimmed.
        assertTrue(calls.single().second.contains("\"display_name\":\"Ann\""))

        email.switchTo(EmailAuthMode.REGISTER)
        answer("/register", signedIn())
        // The fields survive the mode switches, so this submit registers without re-entering them.
        email.submit()
        runCurrent()
        assertTrue(email.state.value.done)
    }

    @Test
    fun phoneSignInWithCode() = runTest {
        val phone = PhoneSignInController(repository(), backgroundScope)
        assertEquals("PL", phone.state.value.country)
        // The number below has a +48 prefix, so the country follows the number back to PL; spaces
        // are removed from it.
        phone.onCountryChanged("UA")
        phone.onPhoneChanged("+48 123 456 789")
        assertEquals("PL", phone.state.value.country)
        assertEquals("+48123456789", phone.state.value.phone)

        answer("/phone/start", challenge)
        phone.requestCode()
        runCurrent()
        assertEquals(PhoneSignInStage.ENTER_CODE, phone.state.value.stage)
        assertEquals("+48*****789", phone.state.value.maskedDestination)
        assertEquals(30, phone.state.value.resendInSeconds)
        assertFalse(phone.state.value.canResend)
        // One millisecond past the 30-second countdown from the challenge.
        advanceTimeBy(30_001)
        assertTrue(phone.state.value.canResend)

        fail("/phone/verify", "invalid_code")
        // Spaces and the dash are accepted while typing; after invalid_code the code field is
        // emptied.
        phone.onCodeChanged("12 34-56")
        phone.submitCode()
        runCurrent()
        assertEquals(AuthMessage.CODE_INCORRECT, phone.state.value.message)
        assertEquals("", phone.state.value.code)

        answer("/phone/verify", signedIn("\"verify_email\""))
        phone.onCodeChanged("654321")
        phone.submitCode()
        runCurrent()
        assertEquals(PhoneSignInStage.DONE, phone.state.value.stage)
        assertEquals(listOf(AuthStep.VERIFY_EMAIL), phone.state.value.remainingSteps)

        // Leaving the finished stage returns to number entry.
        phone.editNumber()
        assertEquals(PhoneSignInStage.ENTER_NUMBER, phone.state.value.stage)
    }

    @Test
    fun passwordResetByCode() = runTest {
        // The initial email has spaces, which the request code is expected to trim before sending.
        val reset = PasswordResetController(repository(), backgroundScope, initialEmail = " ann@mail.example ")
        answer("/password/forgot", challenge)
        reset.requestCode()
        runCurrent()
        assertEquals(PasswordResetStage.ENTER_CODE, reset.state.value.stage)
        assertEquals("+48*****789", reset.state.value.maskedDestination)
        // A resend before the countdown ends sends nothing.
        reset.requestCode()
        runCurrent()
        assertEquals(1, calls.size)
        // Past the countdown, the same call sends a second request.
        advanceTimeBy(30_001)
        reset.requestCode()
        runCurrent()
        assertEquals(2, calls.size)

        fail("/password/reset", "invalid_code")
        reset.onCodeChanged("111111")
        reset.onPasswordChanged("new-secret")
        reset.submit()
        runCurrent()
        assertEquals(AuthMessage.CODE_INCORRECT, reset.state.value.message)
        // invalid_code empties the code but keeps the new password for the next try.
        assertEquals("", reset.state.value.code)
        assertEquals("new-secret", reset.state.value.password)

        // An empty 200 body counts as a completed reset.
        answer("/password/reset", "")
        reset.onCodeChanged("222222")
        reset.submit()
        runCurrent()
        assertEquals(PasswordResetStage.DONE, reset.state.value.stage)
        assertTrue(calls.last().second.contains("\"new_password\":\"new-secret\""))
    }

    @Test
    fun verifyPhoneThenSignOut() = runTest {
        val repository = repository()
        // Writes a session straight to storage, without signing in, so the /me calls have tokens
        // to use.
        storage.write(StoredSession("a1", "r1", Long.MAX_VALUE))
        val verify = VerifyPhoneController(repository, backgroundScope)
        // Entered without a country code; the request at the end shows it sent as +48123456789,
        // from the PL region.
        verify.onPhoneChanged("123456789")
        answer("/me/phone/start", challenge)
        verify.requestCode()
        runCurrent()
        assertEquals(VerifyPhoneStage.ENTER_CODE, verify.state.value.stage)
        answer("/me/phone/verify", user)
        verify.onCodeChanged("123456")
        verify.submitCode()
        runCurrent()
        assertEquals(VerifyPhoneStage.DONE, verify.state.value.stage)
        assertTrue(calls.last().second.contains("\"phone\":\"+48123456789\""))

        // The screen's sign-out button: the local session ends even when the server call fails.
        fail("/logout", "unknown", HttpStatusCode.InternalServerError)
        repository.signOut()
        assertEquals("/logout", calls.last().first)
        // The local session ends and storage is emptied even though the logout request failed.
        assertEquals(SessionState.SignedOut, session.state.value)
        assertEquals(null, storage.read())
    }

    @Test
    fun verifyEmailByCode() = runTest {
        val repository = repository()
        storage.write(StoredSession("a1", "r1", Long.MAX_VALUE))
        val verify = VerifyEmailController(repository, backgroundScope, "ann@mail.example")
        // Reuses the challenge body with an email-style masked destination.
        answer("/me/email/start", challenge.replace("+48*****789", "a**@mail.example"))
        verify.requestCode()
        runCurrent()
        assertEquals("a**@mail.example", verify.state.value.maskedDestination)
        // The first code is refused with invalid_code, then a second code is accepted.
        fail("/me/email/verify", "invalid_code")
        verify.onCodeChanged("123456")
        verify.submitCode()
        runCurrent()
        assertEquals(AuthMessage.CODE_INCORRECT, verify.state.value.message)
        answer("/me/email/verify", user)
        verify.onCodeChanged("654321")
        verify.submitCode()
        runCurrent()
        assertEquals(VerifyEmailStage.DONE, verify.state.value.stage)
    }

    @Test
    fun socialSignIn() = runTest {
        val repository = repository()
        // The app's only SocialSignIn: the buttons stay hidden, and a sign-in ends in the generic message.
        val unavailable = SocialAuthController(repository, UnavailableSocialSignIn, backgroundScope)
        assertFalse(unavailable.isAvailable(SocialProvider.GOOGLE))
        unavailable.signIn(SocialProvider.GOOGLE)
        runCurrent()
        assertEquals(AuthMessage.UNEXPECTED, unavailable.state.value.message)

        // A provider stub that always yields a token and a full name.
        val apple = object : SocialSignIn {
            override fun isAvailable(provider: SocialProvider) = true
            override suspend fun requestIdToken(provider: SocialProvider) = SocialSignInResult.Token("id-token", "Ann Lee")
        }
        val social = SocialAuthController(repository, apple, backgroundScope)
        fail("/apple", "account_disabled", HttpStatusCode.Forbidden)
        social.signIn(SocialProvider.APPLE)
        runCurrent()
        assertEquals(AuthMessage.ACCOUNT_DISABLED, social.state.value.message)
        // The unavailable controller sent nothing, so this Apple attempt is the only request, and
        // it carries the full name.
        assertTrue(calls.single().second.contains("\"full_name\":\"Ann Lee\""))
        answer("/apple", signedIn())
        social.signIn(SocialProvider.APPLE)
        runCurrent()
        assertTrue(social.state.value.done)
    }

    @Test
    fun restoreSessionAtLaunch() = runTest {
        val repository = repository()
        // The state is Unknown until restoreSession runs; with empty storage it becomes SignedOut.
        assertEquals(SessionState.Unknown, repository.sessionState.value)
        repository.restoreSession()
        assertEquals(SessionState.SignedOut, repository.sessionState.value)
        storage.write(StoredSession("a1", "r1", Long.MAX_VALUE))
        repository.restoreSession()
        assertEquals(SessionState.SignedIn("a1"), repository.sessionState.value)
    }
}
