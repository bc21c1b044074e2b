/*
 * Pairs each showcased product with its bundled drawable and a display caption. The picture is
 * visible only inside the module, while the caption is public.
 */
package one.gelius.core.designsystem.component

import one.gelius.core.designsystem.resources.Res
import one.gelius.core.designsystem.resources.product_earbuds
import one.gelius.core.designsystem.resources.product_speaker
import one.gelius.core.designsystem.resources.product_watch

import org.jetbrains.compose.resources.DrawableResource

/**
 * Captions are fixed string literals rather than string resources.
 */
enum class Showcase(internal val picture: DrawableResource, val description: String) {
    EARBUDS(Res.drawable.product_earbuds, "Gelius TWS"),
    SPEAKER(Res.drawable.product_speaker, "Gelius"),
    WATCH(Res.drawable.product_watch, "Gelius Watch"),
}
