package one.gelius.core.designsystem.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import one.gelius.core.designsystem.GeliusSpace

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

private const val DEFAULT_LENGTH = 6

/** [codeIn] 이 숫자 외에 허용하는 하이픈·스페이스 수. */
private const val MAX_SEPARATORS = 2

/**
 * 창이 포커스를 얻을 때마다 클립보드 글을 [ClipboardCode] 에 넘겨 인증 코드를 찾게 한다.
 */
@Composable
fun rememberClipboardCode(length: Int = DEFAULT_LENGTH): ClipboardCode {
    val clipboard = LocalClipboardManager.current
    val window = LocalWindowInfo.current
    // Starts with null so no code is offered until the clipboard has been read.
    val code = remember { ClipboardCode(null) }
    // Assigned on every recomposition so a changed length reaches the remembered instance; the key
    // on LaunchedEffect restarts collection with it.
    code.length = length

    LaunchedEffect(clipboard, window, length) {
        // snapshotFlow emits the current focus state first, so the clipboard is read once at start
        // if the window is already focused, and again on each regain of focus.
        snapshotFlow { window.isWindowFocused }.collect { focused ->
            if (focused) code.see(clipboard.getText()?.text)
        }
    }
    return code
}

/**
 * 클립보드 글에서 손으로 친 모양의 인증 코드를 푼다 — 숫자, 스페이스, 하이픈만 허용한다.
 * 다른 글자가 있거나 너무 길거나 숫자 길이가 맞지 않으면 null.
 */
internal fun codeIn(text: String?, length: Int): String? {
    // A null clipboard text gives null here.
    val trimmed = text?.trim() ?: return null
    // The limit is checked on the trimmed text before filtering, so at most two spaces or hyphens
    // may sit among the digits.
    if (trimmed.length > length + MAX_SEPARATORS) return null
    if (trimmed.any { !it.isDigit() && it != ' ' && it != '-' }) return null
    // Only digits are kept and their count must equal length. For example, with length 6, "
    // 123-456 " trims to "123-456" (7 chars, within 8), then filters to "123456" and is returned;
    // "12345" gives null.
    return trimmed.filter { it.isDigit() }.takeIf { it.length == length }
}

@Composable
fun PasteCodeChip(
    label: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = label != null,
        modifier = modifier,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        val accent = GeliusSpace.cyan
        Row(
            modifier = Modifier
                .clip(hudShape(14.dp))
                .border(1.dp, accent.copy(alpha = 0.6f), hudShape(14.dp))
                .background(accent.copy(alpha = 0.1f))
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .testTag("paste-code"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                imageVector = Icons.Outlined.ContentPaste,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = accent,
            )
            // Text stays in the tree during the exit animation, hence the fallback.
            Text(
                // 사라지는 애니메이션 동안 label 이 null 일 수 있다.
                text = label ?: "",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
