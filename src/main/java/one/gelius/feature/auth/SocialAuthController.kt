package one.gelius.feature.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Headless orchestrator for the Google / Apple sign-in buttons.
 *
 * Plain Kotlin, one coroutine scope, and no platform SDK reference — the
 * platform-specific provider UI sits behind the [SocialSignIn] seam, so it can
 * be driven from fakes.
 */
class SocialAuthController(
    private val repository: AuthRepository,
    private val socialSignIn: SocialSignIn,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow(SocialAuthState())
    val state: StateFlow<SocialAuthState> = _state.asStateFlow()

    /** Whether the platform seam can offer [provider]. */
    fun isAvailable(provider: SocialProvider): Boolean = socialSignIn.isAvailable(provider)

    fun signIn(provider: SocialProvider) {
        val current = _state.value
        // A tap while any provider is pending is ignored, so only one sign-in runs at a time.
        if (current.busy) return
        // compareAndSet so a second tap racing the first cannot start a
        // sign-in as well.
        if (!_state.compareAndSet(current, current.copy(pending = provider))) return

        // The pending flag set above is cleared on every result path, Token included, since
        // exchange resets it on both outcomes.
        scope.launch {
            // Cancelled clears pending with no message; Failed shows the generic message and drops
            // its reason.
            when (val result = socialSignIn.requestIdToken(provider)) {
                is SocialSignInResult.Token -> exchange(provider, result)
                is SocialSignInResult.Cancelled ->
                    _state.update { it.copy(pending = null) }
                is SocialSignInResult.Failed ->
                    // The reason is not shown; the UI stays generic.
                    _state.update { it.copy(pending = null, message = AuthMessage.UNEXPECTED) }
            }
        }
    }

    fun dismissMessage() {
        _state.update { it.copy(message = null) }
    }

    /**
     * Only Apple passes fullName on; Google sign-in uses the ID token alone.
     */
    private suspend fun exchange(provider: SocialProvider, token: SocialSignInResult.Token) {
        val outcome = when (provider) {
            SocialProvider.GOOGLE -> repository.signInWithGoogle(token.idToken)
            SocialProvider.APPLE -> repository.signInWithApple(token.idToken, token.fullName)
        }
        when (outcome) {
            is AuthOutcome.Success -> _state.update {
                // Setting done together with clearing pending lets the UI react once to a finished
                // sign-in along with any remaining steps.
                it.copy(
                    pending = null,
                    done = true,
                    remainingSteps = outcome.remainingSteps,
                )
            }
            is AuthOutcome.Failure -> _state.update {
                // Failure keeps done and remainingSteps as they were and only sets the mapped
                // message.
                it.copy(pending = null, message = outcome.error.toMessage())
            }
        }
    }
}
