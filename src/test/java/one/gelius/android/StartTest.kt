/*
 * Walks the app end to end from MainActivity with Compose test actions. Nodes are found by the
 * Ukrainian string tables rather than literal text. Screens appear after asynchronous work, so
 * every step waits with await before it acts. signIn fills the login form, submits through the
 * password field's IME action and waits for the greeting on Home. The three flows cover tab
 * navigation with back handling and sign-out, registration with phone and email codes, and whether
 * an added device and a new support ticket appear without a manual refresh.
 */
package one.gelius.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import one.gelius.feature.auth.AuthMessage
import one.gelius.app.ukrainianShellStrings
import one.gelius.feature.auth.ukrainianAuthStrings
import one.gelius.feature.devices.ukrainianDeviceStrings
import one.gelius.feature.home.ukrainianHomeStrings
import one.gelius.feature.media.ukrainianMediaStrings
import one.gelius.feature.support.SupportTopic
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

    /**
     * Polls for up to 20,000 ms for a node whose text matches exactly. On timeout waitUntil
     * throws, which fails the test.
     */
    private fun await(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun signIn() {
        await(auth.welcomeTitle)
        compose.onNodeWithText(auth.emailLabel).performTextInput("demo@mail.example")
        compose.onNodeWithText(auth.passwordLabel).performTextInput("demo-password")
        // Submits through the keyboard action instead of a button, so the password field's IME
        // action must sign in by itself.
        compose.onNodeWithText(auth.passwordLabel).performImeAction()
        await(shell.greeting("Demo"))
    }

    @Test
    fun signsInOpensEveryTabAndSignsOut() {
        signIn()

        // The tabs are clicked one after another without waiting, and onNodeWithText throws if a
        // label is missing. Settings is clicked last, which is why the account title is awaited
        // next.
        for (tab in listOf(shell.tabDevices, ukrainianMediaStrings.tab, shell.tabCatalogue, shell.tabSettings)) {
            compose.onNodeWithText(tab).performClick()
        }
        await(shell.accountTitle)
        compose.onNodeWithText(ukrainianSupportStrings.title).performClick()
        await(ukrainianSupportStrings.newTicket)
        // Back closes the overlay, then returns to Home.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        // Sign-out lives on the settings screen, so seeing it shows the support overlay has
        // closed.
        await(shell.signOut)
        compose.activity.onBackPressedDispatcher.onBackPressed()
        await(shell.greeting("Demo"))

        compose.onNodeWithText(shell.tabSettings).performClick()
        compose.onNodeWithText(shell.signOut).performClick()
        await(auth.welcomeTitle)
    }

    @Test
    fun registersThenVerifiesPhoneAndEmail() {
        await(auth.welcomeTitle)
        // Scrolled into view first, because at this screen size the link can sit below the fold.
        compose.onNodeWithText(auth.createAccountLink).performScrollTo().performClick()
        await(auth.registerTitle)
        compose.onNodeWithText(auth.emailLabel).performTextInput("taras.shevchuk@mail.example")
        compose.onNodeWithText(auth.passwordLabel).performTextInput("kobzar-1814")
        compose.onNodeWithText(auth.nameLabel).performTextInput("Тарас")
        // Matched together with hasClickAction, so only the button is picked even if its label
        // also appears as plain text.
        compose.onNode(hasText(auth.registerAction) and hasClickAction()).performScrollTo().performClick()

        await(auth.verifyPhoneTitle)
        compose.onNodeWithText(auth.phoneLabel).performTextInput("+380991234567")
        compose.onNodeWithText(auth.sendCode).performClick()
        await(auth.confirm)
        // onNode throws unless exactly one node accepts text, so this finds the code field. No
        // confirm click follows: a complete code is submitted as it is typed.
        compose.onNode(hasSetTextAction()).performTextInput("111111")
        // 111111 is rejected with CODE_INCORRECT. Replacing it with 123456 then moves the flow on
        // to email verification.
        await(auth.message(AuthMessage.CODE_INCORRECT))
        compose.onNode(hasSetTextAction()).performTextReplacement("123456")

        await(auth.verifyEmailTitle)
        compose.onNodeWithText(auth.sendCode).performClick()
        await(auth.confirm)
        compose.onNode(hasSetTextAction()).performTextInput("654321")

        await(shell.greeting("Тарас"))
        compose.onNodeWithText(shell.tabSettings).performClick()
        // Settings shows the email and phone that were just verified as "label: value" lines.
        await("${shell.emailLabel}: taras.shevchuk@mail.example")
        await("${shell.phoneLabel}: +380991234567")
    }

    @Test
    fun anAddedDeviceAndANewTicketShowWithoutAPull() {
        signIn()
        // Before any device is added, Home shows the none value.
        await(ukrainianHomeStrings.noneValue)
        compose.onNodeWithText(shell.tabDevices).performClick()
        // The add-device label can appear more than once on the devices page, so the first match
        // is taken.
        compose.onAllNodesWithText(ukrainianDeviceStrings.addDevice).onFirst().performClick()
        await(ukrainianDeviceStrings.addThisDevice)
        compose.onNodeWithText(ukrainianDeviceStrings.addThisDevice).performClick()
        await(shell.tabHome)
        compose.onNodeWithText(shell.tabHome).performClick()
        // warrantyCaption(1) counts the device just added, and it appears on Home without a pull
        // to refresh.
        await(ukrainianHomeStrings.warrantyCaption(1))

        val support = ukrainianSupportStrings
        compose.onNodeWithText(shell.tabSettings).performClick()
        compose.onNodeWithText(support.title).performClick()
        await(support.newTicket)
        compose.onNodeWithText(support.newTicket).performClick()
        compose.onNodeWithText(support.topicName(SupportTopic.SERVICE)).performClick()
        compose.onNodeWithText(support.subjectLabel).performTextInput("Не заряджається кейс")
        compose.onNodeWithText(support.messageLabel).performTextInput("Кейс не світиться на зарядці.")
        compose.onNodeWithText(support.submit).performScrollTo().performClick()
        // The send control appears once the new ticket's thread is open.
        await(support.send)
        compose.activity.onBackPressedDispatcher.onBackPressed()
        await(support.newTicket)
        // Back from the thread leads to the list, which must already hold the new subject.
        compose.onNodeWithText("Не заряджається кейс").assertExists()
    }
}
