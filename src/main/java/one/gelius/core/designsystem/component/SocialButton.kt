/*
 * Builds a provider sign-in button on GeliusOutlinedButton. It passes text, click, enabled and
 * loading straight through and adds the provider's monogram as the leading content.
 */
package one.gelius.core.designsystem.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/** Sign-in with a provider: an outlined pill led by the provider's monogram in its mark colour. */
@Composable
fun SocialButton(
    provider: SocialProvider,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // The button is always drawn compact, and no parameter changes that. The monogram takes the
    // provider's markColor in a bold titleMedium style.
    GeliusOutlinedButton(
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        loading = loading,
        leading = {
            Text(
                text = provider.monogram,
                color = provider.markColor,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            )
        },
        compact = true,
    )
}
