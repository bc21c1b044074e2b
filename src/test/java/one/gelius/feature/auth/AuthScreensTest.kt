/*
 * Runs the AuthFlow composable in a host activity against a MockEngine that answers every path
 * with the same signed-in body. The test types an email, opens forgot-password to see the address
 * carried over, goes back, and registers. It then waits for onSignedIn to report the steps. The
 * recorded paths show that registration was the only request sent.
 */
package one.gelius.feature.auth

import one.gelius.test.launchScreenHost
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpHeaders
import io.ktor.http.headersOf
import kotlin.test.assertEquals
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.network.AccountsApi
import one.gelius.core.network.ApiConfig
import one.gelius.core.network.SessionManager
import one.gelius.core.network.createHttpClient
import one.gelius.core.storage.InMemoryTokenStorage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sign-in screen as AuthFlow shows it: forgot password carries the e-mail, registering signs in. */
@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {
    /**
     * An empty rule: the activity comes from launchScreenHost, and the rule only finds and drives
     * nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun forgotPasswordThenRegister() {
        val paths = mutableListOf<String>()
        // Every path gets the same signed-in body, so whichever call is made, it succeeds.
        val engine = MockEngine { request ->
            paths += request.url.encodedPath
            respond(
                """{"access_token":"a","refresh_token":"r","expires_in":60,"created":true,
                   "next_steps":["verify_phone"],"user":{"id":"u1"}}""",
                headers = headersOf(HttpHeaders.ContentType, "application/json"),
            )
        }
        val session = SessionManager(InMemoryTokenStorage(), { Result.failure(IllegalStateException()) })
        val repository = AuthRepository(
            AccountsApi(createHttpClient(engine, ApiConfig("api.test")), session),
            session,
            DeviceDescription("android", "1.0", "15", "Pixel"),
        )
        // Stays null until AuthFlow reports a sign-in through onSignedIn.
        var steps: List<AuthStep>? = null
        // Closed at the end, so no composition of this test outlives it.
        launchScreenHost().use { scenario ->
            scenario.onActivity {
                it.setContent { GeliusTheme { AuthFlow(repository, onSignedIn = { steps = it }) } }
            }

            compose.onNodeWithText("Email").performTextInput("ann@mail.example")
            compose.onNodeWithText("Forgot your password?").performClick()
            compose.onNodeWithText("Reset your password").assertExists()
            // The reset screen shows the address typed on the sign-in form.
            compose.onNodeWithText("ann@mail.example").assertExists()
            compose.onNodeWithContentDescription("Back").performClick()

            // Scrolls first, since the link may lie below the visible area.
            compose.onNodeWithText("Create an account").performScrollTo().performClick()
            compose.onNodeWithText("Email").performTextInput("ann@mail.example")
            compose.onNodeWithText("Password").performTextInput("secret1")
            compose.onNodeWithText("Name").performTextInput("Ann")
            compose.onNodeWithText("Create account").performScrollTo().performClick()
            // The reply arrives on the engine's threads, so this polls up to 5 seconds for the
            // callback.
            compose.waitUntil(5_000) { steps != null }
            assertEquals(listOf(AuthStep.VERIFY_PHONE), steps)
            // Only the register request reached the server; opening forgot-password sent nothing.
            assertEquals(listOf("/api/v1/accounts/register"), paths)
        }
    }
}
