/*
 * Defines six font entries: two families, with three weights each. Every init_ function builds a
 * FontResource for one TTF file, the Res.font extensions return the cached instances held by
 * CommonMainFont0, and the collector fills the allFontResources map. Reaching the init_ functions
 * only through those lazy properties keeps one shared instance per font.
 */
package one.gelius.core.designsystem.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("inter_medium", CommonMainFont0.inter_medium)
  map.put("inter_regular", CommonMainFont0.inter_regular)
  map.put("inter_semibold", CommonMainFont0.inter_semibold)
  map.put("manrope_bold", CommonMainFont0.manrope_bold)
  map.put("manrope_extrabold", CommonMainFont0.manrope_extrabold)
  map.put("manrope_semibold", CommonMainFont0.manrope_semibold)
}

internal val Res.font.inter_medium: FontResource
  get() = CommonMainFont0.inter_medium

/**
 * Builds a single unqualified variant. Its id "font:inter_medium" is the map key with a "font:"
 * prefix, and its path is the same one Res.readBytes("font/inter_medium.ttf") would build.
 */
@OptIn(InternalResourceApi::class)
internal fun init_inter_medium(): FontResource =
    FontResource("font:inter_medium", setOf(
      ResourceItem(setOf(), "composeResources/one.gelius.core.designsystem.resources/font/inter_medium.ttf", -1, -1),
    ))

internal val Res.font.inter_regular: FontResource
  get() = CommonMainFont0.inter_regular

@OptIn(InternalResourceApi::class)
internal fun init_inter_regular(): FontResource =
    FontResource("font:inter_regular", setOf(
      ResourceItem(setOf(), "composeResources/one.gelius.core.designsystem.resources/font/inter_regular.ttf", -1, -1),
    ))

internal val Res.font.inter_semibold: FontResource
  get() = CommonMainFont0.inter_semibold

@OptIn(InternalResourceApi::class)
internal fun init_inter_semibold(): FontResource =
    FontResource("font:inter_semibold", setOf(
      ResourceItem(setOf(), "composeResources/one.gelius.core.designsystem.resources/font/inter_semibold.ttf", -1, -1),
    ))

internal val Res.font.manrope_bold: FontResource
  get() = CommonMainFont0.manrope_bold

@OptIn(InternalResourceApi::class)
internal fun init_manrope_bold(): FontResource =
    FontResource("font:manrope_bold", setOf(
      ResourceItem(setOf(), "composeResources/one.gelius.core.designsystem.resources/font/manrope_bold.ttf", -1, -1),
    ))

internal val Res.font.manrope_extrabold: FontResource
  get() = CommonMainFont0.manrope_extrabold

/**
 * Same shape as the other fonts; only the id and the file name change per weight.
 */
@OptIn(InternalResourceApi::class)
internal fun init_manrope_extrabold(): FontResource =
    FontResource("font:manrope_extrabold", setOf(
      ResourceItem(setOf(), "composeResources/one.gelius.core.designsystem.resources/font/manrope_extrabold.ttf", -1, -1),
    ))

internal val Res.font.manrope_semibold: FontResource
  get() = CommonMainFont0.manrope_semibold

@OptIn(InternalResourceApi::class)
internal fun init_manrope_semibold(): FontResource =
    FontResource("font:manrope_semibold", setOf(
      ResourceItem(setOf(), "composeResources/one.gelius.core.designsystem.resources/font/manrope_semibold.ttf", -1, -1),
    ))
