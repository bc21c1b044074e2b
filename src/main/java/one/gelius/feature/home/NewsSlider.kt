package one.gelius.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.HudLabel
import one.gelius.core.designsystem.component.RemoteImage

private val NEWS_CARD_WIDTH = 260.dp
private val NEWS_IMAGE_HEIGHT = 120.dp

/**
 * Home news feed: a sideways row of cards under the news title. Only a card with an openable
 * (https) link is clickable, and it opens that link. With no cards the section is left out.
 */
@Composable
fun NewsSlider(
    cards: List<NewsCard>,
    strings: HomeStrings,
    modifier: Modifier = Modifier,
) {
    if (cards.isEmpty()) return
    val uriHandler = LocalUriHandler.current
    Column(modifier, verticalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium)) {
        HudLabel(strings.newsTitle, accent = GeliusSpace.violet)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(GeliusTheme.spacing.medium)) {
            items(cards, key = { it.id }) { card ->
                val link = card.openableLink
                GlassCard(
                    Modifier.width(NEWS_CARD_WIDTH),
                    padding = 14.dp,
                    corner = 22.dp,
                    onClick = link?.let { { uriHandler.openUri(it) } },
                    spacing = 8.dp,
                    accent = GeliusSpace.violet,
                ) {
                    val shape = Modifier.fillMaxWidth().height(NEWS_IMAGE_HEIGHT).clip(RoundedCornerShape(14.dp))
                    RemoteImage(
                        card.imageUrl,
                        contentDescription = null,
                        placeholder = { Box(shape.background(GeliusSpace.panelHigh)) },
                        modifier = shape,
                        contentScale = ContentScale.Crop,
                    )
                    Text(card.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    if (card.summary.isNotBlank()) {
                        Text(
                            card.summary,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}
