/*
 * Detail screens for promo codes, subscriptions and the bonus balance, each wrapped in
 * DetailScaffold with a title and a back action. Each screen takes a Section value and shows one
 * of three states: a centred spinner while loading, a muted failure text, or the ready content.
 * The two list screens share SectionBody and pass it a card builder for each item. The bonus
 * screen holds a single nullable value, so it switches on the state itself. Promo cards can copy
 * their code to the clipboard, and the button label changes for a short time afterwards.
 */
package one.gelius.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import kotlinx.coroutines.delay
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.DetailScaffold
import one.gelius.core.designsystem.component.GeliusTextButton
import one.gelius.core.designsystem.component.GlassCard

/**
 * How long the copy button shows the copied label, in milliseconds. PromoCodeCard's effect waits
 * this long before resetting.
 */
private const val COPIED_MILLIS = 1800L
/**
 * Opacity of the night colour drawn behind the promo code row.
 */
private const val CODE_BACKDROP_ALPHA = 0.6f

// Loading / failed / empty / list wrapper shared by the detail screens.
@Composable
private fun <T> SectionBody(
    section: Section<List<T>>,
    emptyText: String,
    failedText: String,
    item: @Composable (T) -> Unit,
) {
    // A Ready section with an empty list shows emptyText instead of an empty Column, so a
    // successful but empty load is told apart from a failure.
    when (section) {
        Section.Loading -> Box(
            Modifier
                .fillMaxWidth()
                .padding(GeliusTheme.spacing.xLarge),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator() }

        Section.Failed -> Muted(failedText)
        is Section.Ready -> if (section.data.isEmpty()) {
            Muted(emptyText)
        } else {
            // Items are drawn in list order, with medium spacing between them.
            Column(
                verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium),
            ) { section.data.forEach { item(it) } }
        }
    }
}

@Composable
private fun Muted(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
fun PromoCodesScreen(
    data: Section<List<PromoCode>>,
    strings: HomeStrings,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    DetailScaffold(title = strings.widgetPromoCodes, backLabel = strings.back, onBack = onBack, modifier = modifier) {
        // The promoEmpty text is used for a Ready section with no codes, and loadFailed is used
        // for Failed.
        SectionBody(data, strings.promoEmpty, strings.loadFailed) { promo ->
            PromoCodeCard(promo, strings)
        }
    }
}

@Composable
private fun PromoCodeCard(promo: PromoCode, strings: HomeStrings) {
    val clipboard = LocalClipboardManager.current
    // The flag is remembered for each card separately, so copying one code changes only that
    // card's button label.
    var justCopied by remember { mutableStateOf(false) }
    // Switch the button label back after a short while.
    LaunchedEffect(justCopied) {
        // The effect is keyed on the flag, so it restarts when the flag changes. Setting it to
        // true starts the wait, and setting it back to false relaunches the effect with nothing to
        // do. A second tap while the flag is still true does not change the key. For example, taps
        // at 0 ms and 1000 ms still reset the label at 1800 ms.
        if (justCopied) {
            delay(COPIED_MILLIS)
            justCopied = false
        }
    }
    GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp, 22.dp, spacing = 12.dp) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the title take all spare width, which keeps the value label at the
            // end of the row.
            Text(promo.title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // A blank value label is left out, and the title then fills the row.
            if (promo.valueLabel.isNotBlank()) {
                Text(
                    promo.valueLabel,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        if (promo.description.isNotBlank()) Muted(promo.description)
        // The row is clipped before the background is drawn, so the backdrop has rounded corners.
        // Padding is set only at the start, which insets the code text while the button sits at
        // the far edge.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(GeliusSpace.night.copy(alpha = CODE_BACKDROP_ALPHA))
                .padding(start = 14.dp),
            Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                promo.code,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 0.08.em,
                ),
            )
            // Tapping puts the raw code on the clipboard as plain text and sets the flag, which
            // swaps the label and starts the reset timer above.
            GeliusTextButton(
                text = if (justCopied) strings.copied else strings.copy,
                onClick = {
                    clipboard.setText(AnnotatedString(promo.code))
                    justCopied = true
                },
            )
        }
        // If there is no validUntil date, the noExpiry text is shown; otherwise the formatted date
        // is put into the validUntil string.
        Muted(promo.validUntil?.let { strings.validUntil(formatDate(it)) } ?: strings.noExpiry)
    }
}

@Composable
fun SubscriptionsScreen(
    data: Section<List<Subscription>>,
    strings: HomeStrings,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    DetailScaffold(
        title = strings.widgetSubscriptions,
        backLabel = strings.back,
        onBack = onBack,
        modifier = modifier,
    ) {
        // subscriptionItem(strings) builds the per-item card lambda once and passes it as
        // SectionBody's item argument.
        SectionBody(data, strings.subscriptionsEmpty, strings.loadFailed, subscriptionItem(strings))
    }
}

@Composable
fun BonusesScreen(
    data: Section<Bonus?>,
    strings: HomeStrings,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    DetailScaffold(title = strings.widgetBonuses, backLabel = strings.back, onBack = onBack, modifier = modifier) {
        // This screen does not use SectionBody, because its data is one nullable Bonus rather than
        // a list. A Ready section holding null still draws the card, and bonusContent then shows
        // the unavailable mark.
        when (data) {
            Section.Loading -> Box(
                Modifier.fillMaxWidth().padding(GeliusTheme.spacing.xLarge),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
            Section.Failed -> Muted(strings.loadFailed)
            is Section.Ready -> GlassCard(
                modifier = Modifier.fillMaxWidth(),
                padding = 24.dp,
                28.dp,
                spacing = 8.dp,
                content = bonusContent(strings, data),
            )
        }
    }
}

/** Balance card body: the grouped balance with its caption, or the unavailable mark for no value. */
private fun bonusContent(strings: HomeStrings, section: Section.Ready<Bonus?>): @Composable ColumnScope.() -> Unit = {
    val balance = section.data?.balance
    Muted(strings.bonusBalanceLabel)
    Text(
        balance?.let { groupThousands(it) } ?: strings.unavailableValue,
        style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Bold),
        color = GeliusSpace.warning,
    )
    if (balance != null) Muted(strings.bonusCaption(balance))
    Muted(strings.bonusExplanation)
}

/** One subscription: title with its status, the description and the end date when there is one. */
private fun subscriptionItem(strings: HomeStrings): @Composable (Subscription) -> Unit = { subscription ->
    GlassCard(modifier = Modifier.fillMaxWidth(), padding = 16.dp, 22.dp, spacing = 8.dp) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the title take the spare width, which keeps the status label at the
            // end.
            Text(subscription.title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // The status text and its colour both come from the active flag: success colour when
            // active, the muted variant colour when not.
            Text(
                if (subscription.active) strings.subscriptionActive else strings.subscriptionInactive,
                style = MaterialTheme.typography.labelMedium,
                color = if (subscription.active) GeliusSpace.success else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // A blank description is left out, so the card keeps only the title row.
        if (subscription.description.isNotBlank()) Muted(subscription.description)
        // A null endsAt adds nothing; otherwise the formatted date is shown through
        // subscriptionEnds.
        subscription.endsAt?.let { Muted(strings.subscriptionEnds(formatDate(it))) }
    }
}
