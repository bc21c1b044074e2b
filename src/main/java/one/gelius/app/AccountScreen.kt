/*
 * Draws the settings tab as one vertically scrolling column. It holds the account card, an
 * optional support entry, the sign-out button and the version line. Account details appear only
 * once a user is passed in; until then the card shows a loading text.
 */
package one.gelius.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GeliusBackground
import one.gelius.core.designsystem.component.GeliusOutlinedButton
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.network.dto.UserDto
import one.gelius.feature.support.SupportEntryCard
import one.gelius.feature.support.SupportStrings

/** The settings tab: the account, the support entry with its unread count, sign-out and the version. */
@Composable
internal fun AccountScreen(
    user: UserDto?,
    versionName: String,
    strings: ShellStrings,
    onLogout: () -> Unit,
    unread: Int,
    strings1: SupportStrings?,
    onOpenSupport: () -> Unit,
) {
    // Theme spacing supplies both the column padding and the gap between its children.
    val spacing = GeliusTheme.spacing
    GeliusBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = spacing.gutter, vertical = spacing.large),
            verticalArrangement = Arrangement.spacedBy(spacing.medium),
        ) {
            Text(strings.accountTitle, style = MaterialTheme.typography.headlineLarge)
            GlassCard(Modifier.fillMaxWidth().testTag("account-user"), spacing = spacing.small) {
                // A null user means the account has not loaded yet.
                if (user == null) {
                    Text(strings.loadingAccount, color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    Text(user.displayName, style = MaterialTheme.typography.titleMedium)
                    user.email?.let { Text("${strings.emailLabel}: $it") }
                    // The verification line appears only when a phone number exists. Without a
                    // phone, phoneVerified is never shown.
                    user.phone?.let {
                        Text("${strings.phoneLabel}: $it")
                        Text(
                            if (user.phoneVerified) strings.phoneVerified else strings.phoneNotVerified,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // The support card, with its unread count, appears only when support strings are
            // supplied.
            strings1?.let { SupportEntryCard(unread, it, onOpenSupport) }
            // The test tag lets UI tests find the sign-out button.
            GeliusOutlinedButton(strings.signOut, onClick = onLogout, modifier = Modifier.fillMaxWidth().testTag("account-sign-out"))
            Text(
                "${strings.versionLabel} $versionName",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
