/*
 * Holds one lazily created FontResource per Inter or Manrope weight; each property calls its init_
 * function once on first read, and every later access returns that same instance.
 */
package one.gelius.core.designsystem.resources

import org.jetbrains.compose.resources.FontResource

internal object CommonMainFont0 {
  public val inter_medium: FontResource by 
      lazy { init_inter_medium() }


  public val inter_regular: FontResource by 
      lazy { init_inter_regular() }


  public val inter_semibold: FontResource by 
      lazy { init_inter_semibold() }


  public val manrope_bold: FontResource by 
      lazy { init_manrope_bold() }


  public val manrope_extrabold: FontResource by 
      lazy { init_manrope_extrabold() }


  public val manrope_semibold: FontResource by 
      lazy { init_manrope_semibold() }

}
