/*
 * Decides what the app shows at the top level from the auth repository's session state. It shows a
 * splash screen while the session is unknown, the auth flow when signed out, and a verification
 * gate when signed in. The gate loads the current user once and picks a step with accountGate. It
 * then shows phone verification, email verification or the main shell. Local check and user state
 * advance the gate as each verification callback fires.
 */
package one.gelius.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.brand.GeliusWordmark
import one.gelius.core.network.SessionState
import one.gelius.core.network.dto.UserDto
import one.gelius.feature.auth.AuthFlow
import one.gelius.feature.auth.AuthStrings
import one.gelius.feature.auth.SocialSignIn
import one.gelius.feature.auth.UnavailableSocialSignIn
import one.gelius.feature.auth.VerifyEmailScreen
import one.gelius.feature.auth.VerifyPhoneScreen
import one.gelius.feature.auth.ukrainianAuthStrings
import one.gelius.feature.devices.DeviceStrings
import one.gelius.feature.devices.ukrainianDeviceStrings
import one.gelius.feature.home.HomeStrings
import one.gelius.feature.home.ukrainianHomeStrings
import one.gelius.feature.support.SupportStrings
import one.gelius.feature.support.ukrainianSupportStrings

/**
 * Root composable; the defaulted string bundles and the unavailable social sign-in let callers
 * pass only the graph.
 */
@Composable
public fun GeliusApp(
    graph: AppGraph,
    socialSignIn: SocialSignIn = UnavailableSocialSignIn,
    versionName: String = "",
    strings: AuthStrings = ukrainianAuthStrings,
    shellStrings: ShellStrings = ukrainianShellStrings,
    deviceStrings: DeviceStrings = ukrainianDeviceStrings,
    homeStrings: HomeStrings = ukrainianHomeStrings,
    supportStrings: SupportStrings = ukrainianSupportStrings,
) {
    val repository = graph.auth
    val session by repository.sessionState.collectAsState()
    // Keyed on the repository instance, so the session restore runs once per repository and not on
    // every recomposition.
    LaunchedEffect(repository) { repository.restoreSession() }

    // Stop playback once the session is signed out.
    val signedOut = session == SessionState.SignedOut
    // Keyed on a Boolean, so stop runs once each time the session becomes signed out, including a
    // first composition that starts signed out.
    LaunchedEffect(signedOut) { if (signedOut) graph.mediaPlayer.stop() }

    GeliusTheme {
        Surface(Modifier.fillMaxSize()) {
            when (session) {
                SessionState.Unknown -> Splash()
                // onSignedIn does nothing here; leaving this branch depends on sessionState later
                // reporting SignedIn.
                SessionState.SignedOut ->
                    AuthFlow(
                        repository = repository,
                        onSignedIn = {},
                        socialSignIn = socialSignIn,
                        strings = strings,
                    )
                is SessionState.SignedIn ->
                    SignedIn(
                        graph = graph,
                        versionName = versionName,
                        strings = strings,
                        shellStrings = shellStrings,
                        deviceStrings = deviceStrings,
                        homeStrings = homeStrings,
                        supportStrings = supportStrings,
                    )
            }
        }
    }
}

@Composable
private fun Splash() =
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GeliusWordmark(height = 32.dp)
        CircularProgressIndicator()
    }

/**
 * Phone is always required; email is only required when the user has an
 * address on file, so a phone-only account skips the email step entirely.
 */
fun accountGate(
    user: UserDto,
): AccountCheck =
    when {
        // Order matters: a user with neither phone nor email verified gets NEEDS_PHONE first and
        // reaches the email check only on a later gate run.
        !user.phoneVerified -> AccountCheck.NEEDS_PHONE
        // An email of null or "  " counts as no address, so such a user goes to READY once the
        // phone is verified.
        !user.email.isNullOrBlank() && !user.emailVerified -> AccountCheck.NEEDS_EMAIL
        else -> AccountCheck.READY
    }

/**
 * Runs the sequential verification gate on each signed-in entry, before
 * [MainShell] is reachable.
 */
@Composable
private fun SignedIn(
    graph: AppGraph,
    versionName: String,
    strings: AuthStrings,
    shellStrings: ShellStrings,
    deviceStrings: DeviceStrings,
    homeStrings: HomeStrings,
    supportStrings: SupportStrings,
) {
    // Starts at PENDING, so the splash shows until the user load finishes; the state is lost if
    // SignedIn leaves composition, and the gate runs again on the next entry.
    var check by remember { mutableStateOf(AccountCheck.PENDING) }
    var user by remember { mutableStateOf<UserDto?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on graph, so the user is fetched once per graph while SignedIn stays composed.
    LaunchedEffect(graph) {
        check =
            graph.auth.currentUser()
                .fold(
                    onSuccess = { loaded ->
                        user = loaded
                        accountGate(loaded)
                    },
                    // The user couldn't be loaded: fall through to the shell.
                    onFailure = { AccountCheck.READY },
                )
    }

    when (check) {
        AccountCheck.PENDING -> Splash()
        AccountCheck.NEEDS_PHONE ->
            VerifyPhoneScreen(
                repository = graph.auth,
                onVerified = {
                    val current = user
                    check =
                        if (current == null) {
                            AccountCheck.READY
                        } else {
                            // Runs the gate again with the phone marked verified: an unverified
                            // address on file gives NEEDS_EMAIL, and no address gives READY.
                            accountGate(current.copy(phoneVerified = true))
                        }
                },
                strings = strings,
            )
        // Here user is non-null, since this state comes only from a successful load; orEmpty only
        // satisfies the String parameter.
        AccountCheck.NEEDS_EMAIL ->
            VerifyEmailScreen(
                repository = graph.auth,
                email = user?.email.orEmpty(),
                onVerified = { check = AccountCheck.READY },
                onSignOut = {
                    scope.launch { graph.auth.signOut() }
                },
                strings = strings,
            )
        // Also reached when the user load failed, because onFailure maps straight to READY.
        AccountCheck.READY ->
            MainShell(
                graph = graph,
                versionName = versionName,
                strings = shellStrings,
                deviceStrings = deviceStrings,
                homeStrings = homeStrings,
                supportStrings = supportStrings,
            )
    }
}
