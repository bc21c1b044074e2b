/*
 * Holds one lazily created DrawableResource per product image; each is built by its init_ function
 * on first read and reused afterwards.
 */
package one.gelius.core.designsystem.resources

import org.jetbrains.compose.resources.DrawableResource

internal object CommonMainDrawable0 {
  public val product_earbuds: DrawableResource by 
      lazy { init_product_earbuds() }


  public val product_speaker: DrawableResource by 
      lazy { init_product_speaker() }


  public val product_watch: DrawableResource by 
      lazy { init_product_watch() }

}
