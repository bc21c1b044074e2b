/*
 * Defines the drawable entries. Each init_ function builds a DrawableResource pointing at one WebP
 * file, the Res.drawable extensions return the cached instances in CommonMainDrawable0, and the
 * collector copies them into the allDrawableResources map.
 */
package one.gelius.core.designsystem.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("product_earbuds", CommonMainDrawable0.product_earbuds)
  map.put("product_speaker", CommonMainDrawable0.product_speaker)
  map.put("product_watch", CommonMainDrawable0.product_watch)
}

internal val Res.drawable.product_earbuds: DrawableResource
  get() = CommonMainDrawable0.product_earbuds

/**
 * Builds one variant with an empty qualifier set and -1 offset and size. The path matches the
 * prefix that Res.readBytes adds, so Res.readBytes("drawable/product_earbuds.webp") reads the same
 * file.
 */
@OptIn(InternalResourceApi::class)
internal fun init_product_earbuds(): DrawableResource =
    DrawableResource("drawable:product_earbuds", setOf(
      ResourceItem(setOf(), "composeResources/one.gelius.core.designsystem.resources/drawable/product_earbuds.webp", -1, -1),
    ))

internal val Res.drawable.product_speaker: DrawableResource
  get() = CommonMainDrawable0.product_speaker

@OptIn(InternalResourceApi::class)
internal fun init_product_speaker(): DrawableResource =
    DrawableResource("drawable:product_speaker", setOf(
      ResourceItem(setOf(), "composeResources/one.gelius.core.designsystem.resources/drawable/product_speaker.webp", -1, -1),
    ))

internal val Res.drawable.product_watch: DrawableResource
  get() = CommonMainDrawable0.product_watch

@OptIn(InternalResourceApi::class)
internal fun init_product_watch(): DrawableResource =
    DrawableResource("drawable:product_watch", setOf(
      ResourceItem(setOf(), "composeResources/one.gelius.core.designsystem.resources/drawable/product_watch.webp", -1, -1),
    ))
