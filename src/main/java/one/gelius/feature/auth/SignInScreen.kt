/*
 * Renders the e-mail sign-in screen by wiring two controllers into one form. EmailAuthController
 * drives the e-mail fields and mode, and SocialAuthController drives the provider buttons. Both
 * run in the screen's coroutine scope, so their work ends when the screen leaves. The screen reads
 * their state flows, hands both to SignInFormContent, and forwards a finished sign-in with its
 * remaining steps to onSignedIn.
 */
package one.gelius.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GeliusTextButton

/**
 * E-mail sign-in and registration in one form, with the way to phone sign-in, password reset and
 * the social providers. Both controllers hand a finished sign-in to [onSignedIn].
 */
@Composable
internal fun SignInScreen(
    repository: AuthRepository,
    socialSignIn: SocialSignIn,
    onPhoneSignIn: () -> Unit,
    onForgotPassword: (String) -> Unit,
    onSignedIn: (List<AuthStep>) -> Unit,
    modifier: Modifier = Modifier,
    strings: AuthStrings = defaultAuthStrings,
) {
    val scope = rememberCoroutineScope()
    // Keying remember on repository builds a new controller, with fresh state, only when the
    // repository changes. The social controller is also rebuilt when socialSignIn changes.
    val email = remember(repository) { EmailAuthController(repository, scope) }
    val social = remember(repository, socialSignIn) { SocialAuthController(repository, socialSignIn, scope) }
    val form by email.state.collectAsStateCompat()
    val socialState by social.state.collectAsStateCompat()
    val spacing = GeliusTheme.spacing

    // The effect restarts only when done changes, so onSignedIn runs once when done turns true,
    // not on every recomposition.
    LaunchedEffect(form.done) { if (form.done) onSignedIn(form.remainingSteps) }
    LaunchedEffect(socialState.done) { if (socialState.done) onSignedIn(socialState.remainingSteps) }

    // registering flips the footer between its two prompt-and-link pairs.
    val registering = form.mode == EmailAuthMode.REGISTER
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = spacing.gutter, vertical = spacing.xLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // busy is true while either controller is working, so the form also learns of work started
        // by the other one.
        SignInFormContent(
            spacing = spacing,
            strings = strings,
            registering = registering,
            email = email,
            busy = form.busy || socialState.busy,
            form = form,
            onForgotPassword = onForgotPassword,
            socialState = socialState,
            onChoosePhone = onPhoneSignIn,
            social = social,
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            Text(
                text = if (registering) strings.haveAccountPrompt else strings.noAccountPrompt,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The link switches only the e-mail controller to the other mode; the social
            // controller is not touched.
            GeliusTextButton(
                text = if (registering) strings.signInLink else strings.createAccountLink,
                onClick = { email.switchTo(if (registering) EmailAuthMode.SIGN_IN else EmailAuthMode.REGISTER) },
            )
        }
    }
}
