/*
 * Acts as the entry point for this module's resources. The nested objects are receivers for the
 * drawable and font extension properties, and readBytes and getUri resolve raw paths under this
 * module's composeResources folder.
 */
package one.gelius.core.designsystem.resources

import java.io.IOException
import java.net.URISyntaxException
import kotlin.jvm.Throws

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.MissingResourceException
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
object Res {
  public object drawable

  public object string

  public object font

  public object plurals

  public object array

  /**
   * For example, the path "font/manrope_bold.ttf" reads the same file that init_manrope_bold
   * points at.
   */
  @ExperimentalResourceApi
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/one.gelius.core.designsystem.resources/$path")

  @ExperimentalResourceApi
  @Throws(IOException::class, URISyntaxException::class, MissingResourceException::class)
  fun getUri(path: String): String =
      getResourceUri("composeResources/one.gelius.core.designsystem.resources/$path")
}
