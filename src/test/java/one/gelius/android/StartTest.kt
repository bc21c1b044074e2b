package one.gelius.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import one.gelius.app.ukrainianShellStrings
import one.gelius.feature.auth.ukrainianAuthStrings
import one.gelius.feature.media.ukrainianMediaStrings
import one.gelius.feature.support.ukrainianSupportStrings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app from its start, MainActivity, on the demo backend the test build selects. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val auth = ukrainianAuthStrings
    private val shell = ukrainianShellStrings

    private fun await(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun signsInOpensEveryTabAndSignsOut() {
        await(auth.welcomeTitle)
        compose.onNodeWithText(auth.emailLabel).performTextInput("demo@mail.example")
        compose.onNodeWithText(auth.passwordLabel).performTextInput("demo-password")
        compose.onNodeWithText(auth.passwordLabel).performImeAction()
        await(shell.greeting("Demo"))

        for (tab in listOf(shell.tabDevices, ukrainianMediaStrings.tab, shell.tabCatalogue, shell.tabSettings)) {
            compose.onNodeWithText(tab).performClick()
        }
        await(shell.accountTitle)
        compose.onNodeWithText(ukrainianSupportStrings.title).performClick()
        await(ukrainianSupportStrings.newTicket)
        // Back closes the overlay, then returns to Home.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        await(shell.signOut)
        compose.activity.onBackPressedDispatcher.onBackPressed()
        await(shell.greeting("Demo"))

        compose.onNodeWithText(shell.tabSettings).performClick()
        compose.onNodeWithText(shell.signOut).performClick()
        await(auth.welcomeTitle)
    }
}
