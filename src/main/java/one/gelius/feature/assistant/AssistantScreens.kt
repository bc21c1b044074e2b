/*
 * Compose UI for the assistant: an entry card, the chat screen and the pieces it is built from.
 * AssistantScreen collects the controller's state and renders it as a header, a scrolling thread,
 * a notice banner and an input bar. Asking, retrying, clearing and dictation go back to the
 * controller as calls; the only state kept locally is the typed draft. Drawn pieces such as the
 * orb, the thinking dots and the mic ring animate with their own infinite transitions and hold no
 * other state.
 */
package one.gelius.feature.assistant

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import one.gelius.core.designsystem.GeliusMotion
import one.gelius.core.designsystem.GeliusSpace
import one.gelius.core.designsystem.GeliusTheme
import one.gelius.core.designsystem.component.BannerTone
import one.gelius.core.designsystem.component.DecodeText
import one.gelius.core.designsystem.component.GeliusBackground
import one.gelius.core.designsystem.component.GeliusBanner
import one.gelius.core.designsystem.component.GlassCard
import one.gelius.core.designsystem.component.HudLabel
import one.gelius.core.designsystem.component.hudShape
import one.gelius.core.designsystem.component.hudStyle
import one.gelius.core.designsystem.component.reveal
import one.gelius.feature.translate.BackIcon
import one.gelius.feature.translate.ClearIcon
import one.gelius.feature.translate.MicIcon

/**
 * Orbit period of the orb's currents while busy; at 2200 ms against the idle 9000 ms, the currents
 * turn about four times faster.
 */
private const val FAST_MILLIS = 2200

/**
 * Length of one half of the breath cycle; with RepeatMode.Reverse, a full swell and fade takes
 * twice this, 5200 ms.
 */
private const val BREATH_MILLIS = 2600

/**
 * Duration of one full wave of the thinking dots; phase runs from 0 to 1 over it and then starts
 * again.
 */
private const val DOTS_MILLIS = 1100

/**
 * Time the listening ring around the mic takes to make one full 360-degree turn.
 */
private const val EDGE_MILLIS = 1400

/** Remaining daily questions at or below which a notice is shown. */
private const val LOW_ALLOWANCE = 5

/** Orbit period of the orb's currents while idle. */
private const val SLOW_MILLIS = 9000

/**
 * Draws an animated orb in a square of the given size: a breathing violet glow, a dark core whose
 * radius pulses with the same breath, three coloured currents orbiting inside it, a fixed
 * highlight and a sweep-gradient rim. It takes no input and keeps no state beyond its two infinite
 * animations.
 */
@Composable
fun AiOrb(size: Dp, modifier: Modifier = Modifier, busy: Boolean = false) {
    // Both animations share this transition. orbit runs linearly from 0 to 1 and wraps, so cos and
    // sin of 2π·orbit loop with no visible jump.
    val orb = rememberInfiniteTransition(label = "orb")
    // "busy" shortens the orbit period; the same animation, driven faster.
    val orbit by orb.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(if (busy) FAST_MILLIS else SLOW_MILLIS, easing = LinearEasing),
        ),
        label = "turn",
    )
    // breath eases from 0 to 1 and back, so the glow alpha moves between 0.35 and 0.5 and the core
    // between 0.68 and 0.72 of the radius.
    val breath by orb.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(BREATH_MILLIS),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breath",
    )
    // Inside the DrawScope, this.size is the canvas size in pixels, not the Dp parameter, which is
    // why the explicit receiver is used below.
    Canvas(modifier.size(size)) {
        // Half the smaller side keeps every layer inside the canvas; a 44 dp orb has a radius of
        // 22 dp.
        val radius = this.size.minDimension / 2f
        val centre = this.center

        // Outer glow, breathing in alpha, then a dark core.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(
                    GeliusSpace.violet.copy(alpha = 0.35f + 0.15f * breath),
                    Color.Transparent,
                ),
                centre,
                radius * 1.0f,
            ),
            radius = radius,
            center = centre,
        )
        // For a 148 dp orb (radius 74 dp), the core ranges from about 50.3 to 53.3 dp as breath
        // moves.
        val core = radius * (0.68f + 0.04f * breath)
        // Painted over the glow, so only the band of glow outside the core stays visible.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(Color(0xFF0A1030), Color(0xFF05060F)),
                centre,
                core,
            ),
            radius = core,
            center = centre,
        )

        // Three currents, each on its own offset orbit; the middle one turns the other way.
        listOf(GeliusSpace.cyan, GeliusSpace.violet, GeliusSpace.magenta).forEachIndexed { i, colour ->
            val angle = 2f * PI.toFloat() * (orbit + i / 3f) * (if (i == 1) -1f else 1f)
            // The i/3 term in angle spaces the currents a third of a turn apart, and the sign flip
            // for i == 1 reverses that one's direction.
            val orbitR = core * 0.38f
            // The y offset is scaled by 0.8, which flattens each orbit into an ellipse.
            val at = Offset(
                centre.x + cos(angle) * orbitR,
                centre.y + sin(angle) * orbitR * 0.8f,
            )
            // Each blob's radius is 0.75 of the core and its centre lies at most 0.38 of the core
            // from the middle, so a blob can reach 1.13 of the core and spill past the rim.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(colour.copy(alpha = 0.85f), Color.Transparent),
                    at,
                    core * 0.75f,
                ),
                radius = core * 0.75f,
                center = at,
            )
        }

        // The specular: one highlight toward the upper left.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(Color.White.copy(alpha = 0.55f), Color.Transparent),
                Offset(centre.x - core * 0.35f, centre.y - core * 0.4f),
                core * 0.45f,
            ),
            radius = core * 0.45f,
            center = Offset(centre.x - core * 0.35f, centre.y - core * 0.4f),
        )

        // The rim, drawn last: a thin sweep-gradient stroke around the core.
        drawCircle(
            brush = Brush.sweepGradient(
                listOf(GeliusSpace.cyan, GeliusSpace.magenta, GeliusSpace.violet, GeliusSpace.cyan),
                centre,
            ),
            radius = core,
            center = centre,
            style = Stroke(width = 1.5.dp.toPx()),
        )
    }
}

/**
 * Card that opens the assistant.
 */
@Composable
fun AssistantHeroCard(strings: AssistantStrings, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // One colour serves as both the card's accent and the arrow's tint, so the two always match.
    val guide = GeliusSpace.violet
    // onClick is passed to the card itself, so the whole card is the tap target.
    GlassCard(
        modifier.testTag("assistant-card"),
        corner = 22.dp,
        onClick = onClick,
        spacing = 10.dp,
        accent = guide,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // No busy flag is passed, so the card's orb always shows the slow idle orbit.
            AiOrb(44.dp)
            // The weight-spacer pushes the arrow to the right edge.
            Spacer(Modifier.weight(1f))
            Icon(
                Icons.AutoMirrored.Outlined.ArrowForward,
                contentDescription = null,
                tint = guide,
                modifier = Modifier.size(16.dp),
            )
        }
        // The title is painted with the neon brush instead of a flat colour.
        Text(strings.name, style = MaterialTheme.typography.titleMedium.copy(brush = GeliusSpace.neon))
        Text(
            strings.tagline,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Full-screen chat bound to one controller. The column stacks a header, a thread that takes all
 * leftover height, the notice banner and the input bar, and the whole column is lifted above the
 * keyboard. Back is the only action handed to the caller; every chat action goes to the
 * controller.
 */
@Composable
fun AssistantScreen(
    controller: AssistantController,
    strings: AssistantStrings,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each new state emission recomposes the screen, and everything below reads from this
    // snapshot.
    val state by controller.state.collectAsState()
    // The draft lives outside controller state and survives recreation through rememberSaveable;
    // the controller sees it only when it is sent.
    var draft by rememberSaveable { mutableStateOf("") }
    // Shared with the scroll effect so it can jump to the last item.
    val list = rememberLazyListState()
    // The theme's gutter is used by both the list and the banner, so their horizontal edges line
    // up.
    val gutter = GeliusTheme.spacing.gutter

    // Keep the newest item on screen. Keyed on the count AND the thinking flag
    // so the thinking row is scrolled to as well.
    LaunchedEffect(state.messages.size, state.thinking) {
        // This guard stops a scroll to index -1 when the list is empty. totalItemsCount also
        // counts the welcome, thinking and remaining rows, so the scroll lands on whichever row is
        // last.
        if (list.layoutInfo.totalItemsCount > 0) {
            list.animateScrollToItem(list.layoutInfo.totalItemsCount - 1)
        }
    }

    GeliusBackground(modifier) {
        Column(
            Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                // Lift the whole column above the keyboard.
                .imePadding(),
        ) {
            // Identity strip: where am I, who is speaking, and how to leave.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { BackIcon(strings.back) }
                // The header orb spins faster while a reply is pending or the mic is live.
                AiOrb(32.dp, busy = state.thinking || state.listening)
                // weight(1f) lets the name take the free width, which pushes the clear button to
                // the end.
                Text(
                    strings.name,
                    style = MaterialTheme.typography.titleMedium.copy(brush = GeliusSpace.neon),
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .weight(1f),
                )
                // Clear is offered only when the thread has messages, and it calls the controller
                // directly.
                if (state.messages.isNotEmpty()) {
                    IconButton(
                        onClick = controller::clear,
                        modifier = Modifier.testTag("assistant-clear"),
                    ) { ClearIcon(strings.clear) }
                }
            }

            // weight(1f) gives the thread all the height left after the header, banner and input
            // bar.
            LazyColumn(
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                state = list,
                contentPadding = PaddingValues(horizontal = gutter, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The welcome row stands in for an empty thread. Its suggestions call ask directly
                // and do not touch the draft.
                if (state.messages.isEmpty()) {
                    item { Welcome(strings, onAsk = { controller.ask(it) }) }
                }
                // Keying items by message id keeps each item's composition state tied to its
                // message when messages are added or removed.
                items(state.messages, key = { it.id }) { message ->
                    Bubble(
                        message = message,
                        strings = strings,
                        onRetry = controller::retry,
                    )
                }
                // Appended after the last message while a reply is pending.
                if (state.thinking) item { Thinking(strings) }
                // Warn when only a few questions remain today.
                state.remainingToday?.let { left ->
                    if (left <= LOW_ALLOWANCE) item { RemainingNotice(strings, left) }
                }
            }

            // text is null both when there is no notice and when the notices map has no entry for
            // it; GeliusBanner gets null in either case.
            GeliusBanner(
                text = state.notice?.let(strings.notices::get),
                tone = BannerTone.INFO,
                modifier =
                    Modifier
                        .padding(horizontal = gutter)
                        .testTag("assistant-notice"),
            )

            // onDraft writes only the local draft. While listening, the field is disabled and
            // shows listeningText, so the typed draft is untouched and shows again once listening
            // ends. onSend clears the draft only when ask returns non-null, so the text stays when
            // ask returns null.
            InputBar(
                // The transcript fills the box while it is still being said.
                draft = if (state.listening) state.listeningText else draft,
                onDraft = { draft = it },
                listening = state.listening,
                canListen = controller.canListen,
                busy = state.thinking,
                strings = strings,
                onSend = {
                    if (controller.ask(draft) != null) draft = ""
                },
                onMic = {
                    if (state.listening) {
                        controller.stopListening()
                    } else {
                        // Starts dictation; while it runs, the field shows state.listeningText.
                        controller.listen()
                    }
                },
            )
        }
    }
}

/**
 * Empty-thread welcome: the orb, a greeting, and tappable suggestions that are
 * asked straight away.
 */
@Composable
internal fun Welcome(
    strings: AssistantStrings,
    onAsk: (String) -> Unit,
) {
    // A centred column with 24 dp of top padding to separate it from the header.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // First in the reveal order; the suggestions follow it.
        AiOrb(
            148.dp,
            Modifier.reveal(index = 0),
        )
        DecodeText(
            text = strings.greeting,
            style = MaterialTheme.typography.headlineSmall,
            brush = GeliusSpace.neon,
        )
        Text(
            strings.privacy,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        HudLabel(
            text = strings.tagline,
            accent = GeliusSpace.violet,
            modifier = Modifier.fillMaxWidth(),
        )
        // Suggestions take reveal indices 1, 2, 3 and so on, after the orb's 0. Clip, border and
        // background share hudShape(16.dp), so the fill and the outline follow the same corners.
        // clickable comes before padding, so the padded area is tappable too. Each suggestion gets
        // a test tag with its index.
        strings.suggestions.forEachIndexed { i, suggestion ->
            Text(
                suggestion,
                Modifier
                    .reveal(index = i + 1)
                    .fillMaxWidth()
                    .clip(hudShape(16.dp))
                    .border(1.dp, GeliusSpace.violet.copy(alpha = 0.5f), hudShape(16.dp))
                    .background(GeliusSpace.violet.copy(alpha = 0.08f))
                    .clickable { onAsk(suggestion) }
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .testTag("suggestion-$i"),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/**
 * Renders one message as a bubble. The person's messages sit on the right with a cyan-violet
 * gradient. The assistant's sit on the left behind a small orb, with a panel fill. Failed messages
 * get dimmed text and a retry row.
 */
@Composable
internal fun Bubble(
    message: ChatMessage,
    strings: AssistantStrings,
    onRetry: () -> Unit,
) {
    // Any speaker other than PERSON is laid out as the assistant.
    val mine = message.from == Speaker.PERSON
    // Entrance: fade in, slide up from a third of its height, and expand.
    AnimatedVisibility(
        visible = true,
        enter = fadeIn(GeliusMotion.normal()) +
            slideInVertically(GeliusMotion.normal()) { it / 3 } +
            expandVertically(),
    ) {
    // The arrangement alone decides which side of the row the bubble sits on.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Only the assistant's bubbles get the orb beside them.
        if (!mine) AiOrb(28.dp, Modifier.padding(top = 2.dp, end = 8.dp))

        Column(horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
            // The bottom corner on the speaker's side is 4 dp and the rest are 18 dp, which gives
            // the bubble a tail on that side.
            val shape =
                RoundedCornerShape(
                    topStart = 18.dp,
                    topEnd = 18.dp,
                    bottomStart = if (mine) 18.dp else 4.dp,
                    bottomEnd = if (mine) 4.dp else 18.dp,
                )
            // Modifier order matters here. widthIn caps the bubble at 300 dp, and clip and
            // background fill the shape. The border is drawn on the same shape. The padding after
            // it insets the text inside the border. alpha comes last, so on failure only the text
            // is dimmed, not the fill or the border.
            Text(
                text = message.text,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                modifier =
                    Modifier
                        .widthIn(max = 300.dp)
                        .clip(shape)
                        .background(
                            if (mine) {
                                Brush.linearGradient(
                                    listOf(
                                        GeliusSpace.cyan.copy(alpha = 0.28f),
                                        GeliusSpace.violet.copy(alpha = 0.28f),
                                    ),
                                )
                            } else {
                                SolidColor(GeliusSpace.panel.copy(alpha = 0.9f))
                            },
                        ).border(
                            1.dp,
                            if (mine) GeliusSpace.cyan.copy(alpha = 0.5f) else GeliusSpace.edge,
                            shape,
                        ).padding(horizontal = 14.dp, vertical = 10.dp)
                        .alpha(if (message.failed) 0.6f else 1f),
            )
            // onRetry carries no message id; the screen binds it to controller::retry.
            if (message.failed) {
                // Failed messages offer a retry.
                Row(
                    Modifier
                        .clickable(onClick = onRetry)
                        .padding(top = 4.dp)
                        .testTag("assistant-retry"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Outlined.Refresh,
                        contentDescription = null,
                        tint = GeliusSpace.magenta,
                        modifier = Modifier.size(16.dp),
                    )
                    Text(
                        strings.retry,
                        style = MaterialTheme.typography.labelMedium,
                        color = GeliusSpace.magenta,
                    )
                }
            }
        }
    }
    }
}

/**
 * Pending-reply row: a busy orb, three bouncing dots and the thinking label, driven by one phase
 * animation.
 */
@Composable
internal fun Thinking(strings: AssistantStrings) {
    val transition = rememberInfiniteTransition(label = "dots")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(DOTS_MILLIS, easing = LinearEasing)),
        label = "phase",
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AiOrb(28.dp, busy = true)
        // Three dots walking a sine, each a little behind the last, so a
        // travelling wave reads left-to-right.
        val dotCount = 3
        val palette = listOf(GeliusSpace.cyan, GeliusSpace.violet, GeliusSpace.magenta)
        for (i in 0 until dotCount) {
            // Each dot lags the one before it by 0.2 of the cycle, about 220 ms at 1100 ms.
            val shift = (phase - i * 0.2f)
            // Only the positive half of the sine lifts a dot, so each one rests for half the
            // cycle. A shift of 0.25 gives a lift of 1 and 6 dp of padding; a shift of 0.75, or a
            // negative shift such as -0.3, clamps to 0.
            val lift = sin((shift * 2 * PI).toFloat()).coerceAtLeast(0f)
            Box(
                Modifier
                    .padding(bottom = (6f * lift).dp)
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(palette[i]),
            )
        }
        // The label uses the HUD text style in the muted colour.
        Text(
            strings.thinking,
            style = hudStyle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Input row with a text field, an optional mic and a send button. The caller passes in all the
 * state; the only local value is the ring's rotation angle.
 */
@Composable
private fun InputBar(
    draft: String,
    onDraft: (String) -> Unit,
    listening: Boolean,
    canListen: Boolean,
    busy: Boolean,
    strings: AssistantStrings,
    onSend: () -> Unit,
    onMic: () -> Unit,
) {
    // Rotation of the ring drawn around the mic while listening.
    val angle by
        rememberInfiniteTransition(label = "edge")
            .animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec =
                    infiniteRepeatable(
                        tween(EDGE_MILLIS, easing = LinearEasing),
                    ),
                label = "angle",
            )
    // Send needs non-blank text, no pending reply and the mic off; a draft of only spaces keeps it
    // disabled.
    val canSend = draft.isNotBlank() && !busy && !listening

    // The card's accent turns magenta while listening, and is cyan otherwise.
    GlassCard(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        padding = 6.dp,
        corner = 22.dp,
        accent = if (listening) GeliusSpace.magenta else GeliusSpace.cyan,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .weight(1f)
                    .padding(horizontal = 10.dp, vertical = 8.dp),
            ) {
                // The placeholder is overlaid in the same Box and shown only for an empty draft,
                // so whitespace hides it. While listening with no transcript yet, it shows the
                // listening prompt instead.
                if (draft.isEmpty()) {
                    Text(
                        if (listening) strings.listening else strings.placeholder,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // maxLines = 5 stops the field from growing past five lines.
                BasicTextField(
                    value = draft,
                    onValueChange = onDraft,
                    // While listening the box is owned by the microphone: you are
                    // not editing the transcript, you are watching it arrive.
                    enabled = !listening,
                    textStyle =
                        TextStyle(color = MaterialTheme.colorScheme.onSurface).merge(
                            MaterialTheme.typography.bodyLarge,
                        ),
                    cursorBrush = SolidColor(GeliusSpace.cyan),
                    maxLines = 5,
                    modifier = Modifier.fillMaxWidth().testTag("assistant-input"),
                )
            }

            // Dictation, shown only when the controller can listen; it sits before send.
            if (canListen) {
                // This Box centres the 44 dp ring behind the icon button.
                Box(contentAlignment = Alignment.Center) {
                    if (listening) {
                        // A rotating gradient ring marks that the mic is live.
                        Box(
                            Modifier
                                .size(44.dp)
                                .rotate(angle)
                                .border(
                                    2.dp,
                                    Brush.sweepGradient(
                                        listOf(
                                            GeliusSpace.magenta,
                                            Color.Transparent,
                                            GeliusSpace.cyan,
                                        ),
                                    ),
                                    CircleShape,
                                ),
                        )
                    }
                    // The mic is disabled while a reply is pending, so dictation can be neither
                    // started nor stopped then.
                    IconButton(
                        onClick = onMic,
                        enabled = !busy,
                        modifier = Modifier.testTag("assistant-mic"),
                    ) { MicIcon(description = if (listening) strings.stop else strings.speak) }
                }
            }

            // Disabled until canSend holds; the icon's tint follows the same flag.
            IconButton(
                onClick = onSend,
                enabled = canSend,
                modifier = Modifier.testTag("assistant-send"),
            ) { SendIcon(canSend, strings) }
        }
    }
}

/**
 * The icon carries the send label as its content description, and is tinted cyan only when sending
 * is possible.
 */
@Composable
private fun SendIcon(canSend: Boolean, strings: AssistantStrings) = Icon(
    Icons.AutoMirrored.Outlined.Send,
    strings.send,
    tint = if (canSend) GeliusSpace.cyan else MaterialTheme.colorScheme.onSurfaceVariant,
)

/** The line that tells how many questions are left today. */
@Composable
private fun RemainingNotice(strings: AssistantStrings, left: Int) = Text(
    strings.remaining(left),
    modifier = Modifier.fillMaxWidth().testTag("assistant-remaining"),
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.labelMedium,
)
