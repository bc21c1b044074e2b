/*
 * Simulates an earbuds device link offline, sending nothing to hardware. connect() launches a
 * coroutine in the given scope that, after CONNECT_MILLIS, marks the link Connected, calls
 * demo.announce() and then publishes the starting noise_mode and game_mode values. apply() waits
 * ANSWER_MILLIS, passes game_mode to the shared DemoEarbuds instance and answers other keys
 * itself.
 */
package one.gelius.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import one.gelius.feature.devices.DeviceLink
import one.gelius.feature.devices.LinkState
import one.gelius.feature.devices.earbuds.EarbudsControl

/**
 * Демо-линк беспроводных наушников, работающий офлайн. «Подключается» после паузы,
 * показывает шумоподавление и игровой режим, а на `apply` отвечает с небольшой
 * задержкой; игровой режим передаётся в [DemoEarbuds].
 */
class DemoEarbudsLink(private val scope: CoroutineScope) : DeviceLink {
    private val demo = DemoEarbuds()

    private val _state = MutableStateFlow<LinkState>(LinkState.Connecting)
    override val state: StateFlow<LinkState> = _state.asStateFlow()

    private val _reported = MutableStateFlow<Map<String, JsonElement>>(emptyMap())
    override val reported: StateFlow<Map<String, JsonElement>> = _reported.asStateFlow()

    private val _traffic = MutableStateFlow<List<String>>(
        listOf("demo earbuds: nothing is sent to hardware"),
    )
    override val traffic: StateFlow<List<String>> = _traffic.asStateFlow()

    override val earbuds: EarbudsControl = demo

    /** Тестовый рычаг: смена любого параметра, кроме `game_mode`, вернёт отказ. */
    @Volatile
    var refuseModeChange = false

    override fun handles(key: String): Boolean = key == "noise_mode" || key == "game_mode"

    override fun connect() {
        // Resetting to Connecting before the delay means a repeated connect() shows the connecting
        // state again.
        _state.value = LinkState.Connecting
        scope.launch {
            delay(CONNECT_MILLIS)
            _state.value = LinkState.Connected(247, "1.0.4")
            demo.announce()
            // Published after announce(), so collectors of reported see values only once the link
            // is Connected.
            _reported.value = mapOf(
                "noise_mode" to JsonPrimitive("1"),
                "game_mode" to JsonPrimitive(false),
            )
        }
    }

    override suspend fun apply(key: String, value: JsonElement): Result<Unit> {
        // The delay comes first, so even rejected values are answered only after 250 ms.
        delay(ANSWER_MILLIS)
        if (key == "game_mode") {
            // A JSON object or array gives null here, so apply fails with
            // IllegalArgumentException.
            val on = value.asBoolean()
                ?: return Result.failure(IllegalArgumentException())
            // The result comes from DemoEarbuds, and refuseModeChange is never checked for this
            // key.
            return demo.setGameMode(on)
        }
        // Any key other than game_mode succeeds unless the flag is set, even keys that handles()
        // rejects.
        if (refuseModeChange) return Result.failure(IllegalStateException("refused"))
        return Result.success(Unit)
    }

    override fun close() = Unit

    private fun JsonElement.asBoolean(): Boolean? =
        (this as? JsonPrimitive)?.booleanOrNull

    private companion object {
        /** Задержки демо-канала: подключение и ответ на `apply`. */
        const val CONNECT_MILLIS = 900L
        const val ANSWER_MILLIS = 250L
    }
}
