package one.gelius.feature.devices.earbuds

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** 누른 위치와 드래그 중 위치의 Y를 게인 값으로 바꿔 [onChange]로 전달한다. */
internal suspend fun AwaitPointerEventScope.trackGainGesture(onChange: (Int) -> Unit) {
    val down = awaitFirstDown()
    // The press itself reports a gain, so a tap with no drag still sets the value.
    onChange(gainAt(down.position.y, size.height, THUMB.toPx()))
    drag(down.id) { change ->
        onChange(gainAt(change.position.y, size.height, THUMB.toPx()))
        // Consuming each move keeps parent gesture handlers from also acting on the drag.
        change.consume()
    }
}
