/*
 * Shows one of three authentication screens at a time, switching between them with a saved route
 * and animating each switch. From sign-in the user can go to phone sign-in or to password reset,
 * and both return to sign-in through one shared back callback. Choosing "forgot password" stores
 * the typed e-mail first, so the reset screen opens already filled in. Results from the sign-in
 * and phone screens go straight to onSignedIn, while the reset screen has no sign-in path.
 */
package one.gelius.feature.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import one.gelius.core.designsystem.GeliusMotion

/**
 * The sign-in, phone sign-in and password-reset flow. The current screen and
 * the e-mail handed to the reset screen are kept with [rememberSaveable].
 * Sign-in results are passed on to [onSignedIn].
 */
@Composable
public fun AuthFlow(
    repository: AuthRepository,
    onSignedIn: (List<AuthStep>) -> Unit,
    modifier: Modifier = Modifier,
    socialSignIn: SocialSignIn = UnavailableSocialSignIn,
    strings: AuthStrings = defaultAuthStrings,
) {
    // Starts at SIGN_IN and is saved, so a configuration change does not send the user back to the
    // first screen.
    var route by rememberSaveable { mutableStateOf(AuthRoute.SIGN_IN) }
    // Stays empty until forgot-password sets it, and keeps the last e-mail after the user goes
    // back.
    var resetEmail by rememberSaveable { mutableStateOf("") }

    // Stable callbacks and transition spec: AuthFlow recomposes on every screen
    // transition, so don't hand AnimatedContent (and the screens) fresh lambdas.
    val back: () -> Unit = remember { { route = AuthRoute.SIGN_IN } }
    val transitionSpec: AnimatedContentTransitionScope<AuthRoute>.() -> ContentTransform = remember {
        {
            // Any move to PHONE or RESET counts as forward, so SIGN_IN to RESET slides the new
            // screen in from the right (+width) and the old one out to the left; returning
            // reverses both directions.
            val forward = targetState != AuthRoute.SIGN_IN
            ((slideInHorizontally(GeliusMotion.normal()) { if (forward) it else -it } +
                fadeIn(GeliusMotion.normal())) togetherWith
                (slideOutHorizontally(GeliusMotion.normal()) { if (forward) -it else it } +
                    fadeOut(GeliusMotion.quick())))
        }
    }

    // While a transition runs, both the old and the new screen are composed; each gets its own
    // route as current.
    AnimatedContent(
        targetState = route,
        modifier = modifier,
        transitionSpec = transitionSpec,
        label = "authRoute",
    ) { current ->
        when (current) {
            AuthRoute.SIGN_IN -> {
                // The forgot-password callback writes resetEmail and route together, so the reset
                // screen is composed with the e-mail the user typed.
                SignInScreen(
                    repository = repository,
                    socialSignIn = socialSignIn,
                    onPhoneSignIn = { route = AuthRoute.PHONE },
                    onForgotPassword = { email ->
                        resetEmail = email
                        route = AuthRoute.RESET
                    },
                    onSignedIn = onSignedIn,
                    strings = strings,
                )
            }
            AuthRoute.PHONE -> PhoneSignInScreen(
                repository = repository,
                onSignedIn = onSignedIn,
                onBack = back,
                strings = strings,
            )
            AuthRoute.RESET -> PasswordResetScreen(
                repository = repository,
                onBack = back,
                initialEmail = resetEmail,
                strings = strings,
            )
        }
    }
}
