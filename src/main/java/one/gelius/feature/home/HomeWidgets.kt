package one.gelius.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Autorenew
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.Stars
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.CountUpText
import one.gelius.core.designsystem.component.FitText
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.PulseDot

/** Accent alpha for the widget's trailing-arrow affordance. */
private const val ARROW_ALPHA = 0.8f
/** Accent alpha of the glow behind the icon badge and under the headline figure. */
private const val GLOW_ALPHA = 0.4f

/** Minimum widget height so short content cards match tall bonus ones; lets it grow with large fonts. */
private val WIDGET_HEIGHT = 128.dp
/** Corner radius of the compact service-widget glass cards. */
private val WIDGET_CORNER = 22.dp

/**
 * 2x2 grid of service widgets that open the full-screen details (bonuses, promo codes, warranty,
 * subscriptions). Each shows its one live figure. Widget cards share a common minimum
 * height and grow past it when their content (e.g. a large display font) wraps, so nothing clips.
 */
@Composable
internal fun HomeWidgets(
    wallet: WalletState,
    warranty: WidgetFace,
    strings: HomeStrings,
    onOpenBonuses: () -> Unit,
    onOpenPromoCodes: () -> Unit,
    onOpenWarranty: () -> Unit,
    onOpenSubscriptions: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val spacing = GeliusTheme.spacing
    // The vertical gap between rows matches the horizontal gap inside each row, so the grid
    // spacing stays uniform.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(spacing.medium)) {
        // IntrinsicSize.Max makes the row as tall as its tallest card, and each card's
        // fillMaxHeight then stretches to that height, so both cards in a row stay equal even when
        // one grows past WIDGET_HEIGHT.
        Row(
            Modifier.fillMaxWidth().height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(spacing.medium),
        ) {
            WidgetCard(
                icon = Icons.Outlined.Stars,
                title = strings.widgetBonuses,
                face = bonusFace(wallet.bonus, strings),
                accent = GeliusSpace.warning,
                onClick = onOpenBonuses,
                modifier = Modifier.weight(1f),
            )
            WidgetCard(
                icon = Icons.Outlined.LocalOffer,
                title = strings.widgetPromoCodes,
                face = promoFace(wallet.promoCodes, strings),
                accent = GeliusSpace.violet,
                onClick = onOpenPromoCodes,
                modifier = Modifier.weight(1f),
            )
        }
        // Same intrinsic-height pairing as the first row; each row sizes independently, so the two
        // rows may differ in height at large font scales.
        Row(
            Modifier.fillMaxWidth().height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(spacing.medium),
        ) {
            // These positional arguments follow WidgetCard's order: icon, title, face, accent,
            // onClick, modifier. Reordering its parameters would silently mismatch the two String
            // or Color slots.
            WidgetCard(
                Icons.Outlined.VerifiedUser,
                strings.widgetWarranty,
                warranty,
                GeliusSpace.success,
                onOpenWarranty,
                Modifier.weight(1f),
            )
            // Same positional order as the warranty card above.
            WidgetCard(
                Icons.Outlined.Autorenew,
                strings.widgetSubscriptions,
                subscriptionFace(wallet, strings),
                GeliusSpace.cyan,
                onOpenSubscriptions,
                Modifier.weight(1f),
            )
        }
    }
}

/** Bonus widget: balance, or discreet placeholders. */
internal fun bonusFace(section: Section<Bonus>, strings: HomeStrings): WidgetFace = when (section) {
    // Loading and failure show a placeholder figure with no caption; WidgetCard's blank-caption
    // fallback keeps the card height unchanged.
    Section.Loading -> WidgetFace(strings.loadingValue)
    Section.Failed -> WidgetFace(strings.unavailableValue)
    is Section.Ready -> WidgetFace(groupThousands(section.data.balance), strings.bonusCaption(section.data.balance))
}

/** Promo-code widget: count. */
internal fun promoFace(section: Section<List<PromoCode>>, strings: HomeStrings): WidgetFace = when (section) {
    // Promo Loading and Failed mirror the bonus placeholders so all widgets show the same interim
    // wording.
    Section.Loading -> WidgetFace(strings.loadingValue)
    Section.Failed -> WidgetFace(strings.unavailableValue)
    is Section.Ready -> if (section.data.isEmpty()) WidgetFace(strings.noneValue)
        else WidgetFace(section.data.size.toString(), strings.promoCaption(section.data.size))
}

/** Subscriptions widget: active count, or discreet placeholders. */
internal fun subscriptionFace(wallet: WalletState, strings: HomeStrings): WidgetFace = when (wallet.subscriptions) {
    Section.Loading -> WidgetFace(strings.loadingValue)
    Section.Failed -> WidgetFace(strings.unavailableValue)
    is Section.Ready -> if (wallet.activeSubscriptions == 0) WidgetFace(strings.noneValue)
        else WidgetFace(wallet.activeSubscriptions.toString(), strings.subscriptionCaption(wallet.activeSubscriptions))
}

/** Compact widget card: tinted icon, a constant title, a caption, and one live figure. */
@Composable
private fun WidgetCard(
    icon: ImageVector,
    title: String,
    face: WidgetFace,
    accent: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Shared minimum height so short cards match tall ones; fill the row and grow with large fonts.
    // Glass card with a subtle inner accent.
    GlassCard(modifier.heightIn(min = WIDGET_HEIGHT).fillMaxHeight(), padding = 14.dp, corner = WIDGET_CORNER, onClick = onClick, 2.dp, accent = accent) {
        // Icon badge on the left, status mark and arrow on the right.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Faint radial shine in the accent colour behind the icon.
            val glow = remember(accent) {
                { drawScope: DrawScope ->
                    drawScope.drawCircle(
                        brush = Brush.radialGradient(listOf(accent.copy(alpha = GLOW_ALPHA), Color.Transparent)),
                        radius = drawScope.size.minDimension * 0.75f,
                    )
                }
            }
            // The glow circle's radius is 0.75 of the 44dp box, about 33dp, so it spills past the
            // badge edges; drawBehind does not clip, so the shine extends under neighbouring
            // content.
            Box(Modifier.size(44.dp).drawBehind(glow), contentAlignment = Alignment.Center) {
                // The icon is decorative, so it carries no content description; the title text
                // labels the card.
                Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(26.dp))
            }
            // The weighted spacer pushes the status mark and arrow to the trailing edge whatever
            // the badge width.
            Spacer(Modifier.weight(1f))
            // One small status mark (pulsing attention dot / done check), followed by a faint arrow affordance.
            when (face.mark) {
                // The end padding separates the mark from the arrow; the dot gets 8dp and the
                // check 6dp.
                WidgetMark.ATTENTION -> PulseDot(GeliusSpace.warning, Modifier.padding(end = 8.dp))
                WidgetMark.DONE -> Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = GeliusSpace.success, modifier = Modifier.padding(end = 6.dp).size(14.dp))
                WidgetMark.NONE -> {}
            }
            // The auto-mirrored arrow flips in right-to-left layouts so it still points toward the
            // trailing side.
            Icon(Icons.AutoMirrored.Outlined.ArrowForward, contentDescription = null, tint = accent.copy(alpha = ARROW_ALPHA), modifier = Modifier.size(14.dp))
        }
        // Constant name via FitText, shrinking down to 10sp to fit.
        FitText(
            text = title,
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            minSize = 10.sp,
        )
        // Flexible minimum gap keeps the headline clear of a wrapping title at large font scales.
        Spacer(Modifier.weight(1f).heightIn(min = 6.dp))
        // The live figure (or placeholder) with an accent glow.
        CountUpText(
            value = face.value,
            style = MaterialTheme.typography.headlineMedium.copy(shadow = Shadow(color = accent.copy(alpha = GLOW_ALPHA), blurRadius = 18f)),
        )
        // One-line caption (blank-safe) so the grid aligns even with no sub-line.
        Text(
            text = face.caption.ifBlank { " " },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
    }
}
