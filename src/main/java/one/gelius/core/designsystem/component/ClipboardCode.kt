package one.gelius.core.designsystem.component

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Tracks a code found on the clipboard, and never offers again a code that was already used.
 */
class ClipboardCode(offered: String?) {

  private var used: String? = null

  /**
   * Backed by Compose state, so reading it in a composable recomposes on change.
   */
  var code: String? by mutableStateOf(offered)
    internal set

  internal var length: Int = 6

  /** Marks the current [code] as used and clears it, so a later copy of it is not offered. */
  fun consume() {
    // Remembers the code before clearing, since see compares against it.
    used = code
    code = null
  }

  /** Offers the code found in [text], unless it is the one already used. */
  internal fun see(text: String?) {
    // A text with no code clears the offer; a copy of the used code is never offered again.
    this.code = codeIn(text, length)?.takeIf { it != used }
  }
}
