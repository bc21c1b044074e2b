/*
 * Exposes lazily built name-to-resource maps on Res for each resource kind. The drawable and font
 * maps are filled by the collector functions, while the string, string-array and plural maps stay
 * empty.
 */
@file:OptIn(InternalResourceApi::class)

package one.gelius.core.designsystem.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@ExperimentalResourceApi
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    // Built once on first access, then the lazy delegate returns this same map. Filling it reads
    // every property of CommonMainDrawable0, which forces each drawable to be created.
    val map = mutableMapOf<String, DrawableResource>()
    _collectCommonMainDrawable0Resources(map)
    map
}

@ExperimentalResourceApi
public val Res.allStringResources: Map<String, StringResource> by lazy {
    // No collector is called here, so this map is always empty.
    val map = mutableMapOf<String, StringResource>()
    map
}

@ExperimentalResourceApi
public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    val map = mutableMapOf<String, StringArrayResource>()
    map
}

@ExperimentalResourceApi
public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    val map = mutableMapOf<String, PluralStringResource>()
    map
}

@ExperimentalResourceApi
public val Res.allFontResources: Map<String, FontResource> by lazy {
    val map = mutableMapOf<String, FontResource>()
    _collectCommonMainFont0Resources(map)
    map
}
