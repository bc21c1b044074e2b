package one.gelius.feature.auth

import android.content.ComponentName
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
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sign-in screen as AuthFlow shows it: forgot password carries the e-mail, registering signs in. */
@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun forgotPasswordThenRegister() {
        val paths = mutableListOf<String>()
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
        var steps: List<AuthStep>? = null
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        // Closed at the end, so no composition of this test outlives it.
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent { GeliusTheme { AuthFlow(repository, onSignedIn = { steps = it }) } }
            }

            compose.onNodeWithText("Email").performTextInput("ann@mail.example")
            compose.onNodeWithText("Forgot your password?").performClick()
            compose.onNodeWithText("Reset your password").assertExists()
            compose.onNodeWithText("ann@mail.example").assertExists()
            compose.onNodeWithContentDescription("Back").performClick()

            compose.onNodeWithText("Create an account").performScrollTo().performClick()
            compose.onNodeWithText("Email").performTextInput("ann@mail.example")
            compose.onNodeWithText("Password").performTextInput("secret1")
            compose.onNodeWithText("Name").performTextInput("Ann")
            compose.onNodeWithText("Create account").performScrollTo().performClick()
            compose.waitUntil(5_000) { steps != null }
            assertEquals(listOf(AuthStep.VERIFY_PHONE), steps)
            assertEquals(listOf("/api/v1/accounts/register"), paths)
        }
    }
}
