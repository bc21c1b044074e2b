@file:JvmName("NewsControllerKt")

package one.gelius.feature.home

import one.gelius.core.network.dto.NewsCardDto

/**
 * Maps a network card to the UI model, taking the link from linkUrl.
 */
internal fun NewsCardDto.toCard(): NewsCard {
    return NewsCard(
        id = id,
        title = title,
        summary = summary,
        imageUrl = imageUrl,
        linkUrl = linkUrl,
    )
}
