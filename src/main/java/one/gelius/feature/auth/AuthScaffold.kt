/*
 * Lays out the parts shared by the sign-in screens. AuthScaffold gives a scrolling column with an
 * optional back button, a title and a subtitle ahead of the screen's own content. BrandedTitle
 * paints a brand name inside a heading with the brand gradient.
 */
package one.gelius.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme

/**
 * Common frame of the auth screens: an optional back button, the title and subtitle, then the
 * screen's [content] in one scrolling column.
 */
@Composable
internal fun AuthScaffold(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    backLabel: String = "",
    content: @Composable ColumnScope.() -> Unit,
) {
    val spacing = GeliusTheme.spacing
    // verticalScroll comes before padding, so the padding scrolls with the content.
    // spacedBy(spacing.large) puts the same gap between the back button, the texts and each child
    // that content adds, since content runs in this ColumnScope.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = spacing.gutter, vertical = spacing.large),
        verticalArrangement = Arrangement.spacedBy(spacing.large),
    ) {
        if (onBack != null) {
            // backLabel serves as the button's accessibility description.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = backLabel) }
        }
        Text(title, style = MaterialTheme.typography.headlineMedium)
        Text(subtitle, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        content()
    }
}

/** A heading with [brandName], where it occurs in [title], painted in the brand gradient. */
@Composable
internal fun BrandedTitle(title: String, brandName: String, modifier: Modifier = Modifier) {
    // indexOf finds only the first, case-sensitive occurrence, and returns -1 when the brand is
    // absent; the title is then drawn unstyled. With title "Welcome to Nova" and brandName "Nova",
    // start is 11 and characters 11 to 15 get the gradient.
    val start = title.indexOf(brandName)
    val text = buildAnnotatedString {
        append(title)
        if (start >= 0) addStyle(SpanStyle(brush = GeliusSpace.action), start, start + brandName.length)
    }
    Text(text, modifier, style = MaterialTheme.typography.headlineLarge, textAlign = TextAlign.Center)
}
