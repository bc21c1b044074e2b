package one.gelius.feature.devices.earbuds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Владелец назначения действий на жесты. Таблица приходит из [EarbudsControl.gestures]; каждый
 * выбор отправляет полную таблицу ([EarbudsControl.setGestures]) с оптимистичным обновлением
 * и откатом к последней считанной таблице при неудаче.
 */
class GestureController(
    private val earbuds: EarbudsControl,
    private val scope: CoroutineScope,
) {

    private val _state = MutableStateFlow(GestureUiState())
    val state: StateFlow<GestureUiState> = _state.asStateFlow()

    /** Последнее достоверно считанное с наушников (для отката неудачной записи). */
    private var reported: List<KeyBinding>? = null

    init {
        scope.launch {
            earbuds.gestures.collect { device ->
                reported = device
                // While a write is in flight, incoming device tables update only the rollback
                // copy, so the optimistic choice is not overwritten before the result arrives.
                if (!_state.value.saving) _state.update { it.copy(bindings = device) }
            }
        }
    }

    /**
     * Выбор действия [function] на [action]-жесте клавиши [key]. No-op, если таблицы нет,
     * такого жеста нет, запись уже идёт или выбор уже стоит. При сбое записи — откат к последнему
     * достоверно считанному и одно разовое сообщение.
     */
    fun choose(key: Int, action: Int, function: Int) {
        val current = _state.value
        val bindings = current.bindings ?: return
        if (current.saving) return
        // A gesture absent from the table is ignored rather than added, so the table never grows
        // from UI input.
        val target = bindings.firstOrNull { it.key == key && it.action == action } ?: return
        if (target.function == function) return
        // Only the chosen key/action entry changes; the full table is still sent, so every other
        // binding stays as read.
        val next = bindings.map { if (it == target) it.copy(function = function) else it }
        // Атомарный захват записи (compareAndSet): если состояние успело измениться, выбор
        // отбрасывается, а не уходит параллельной отправкой.
        if (!_state.compareAndSet(current, current.copy(bindings = next, saving = true, message = null))) {
            return
        }
        scope.launch {
            earbuds.setGestures(next)
                .onSuccess { _state.update { it.copy(saving = false) } }
                .onFailure {
                    // On failure the UI returns to the last table read from the device; if none
                    // was read yet, to the table this choice started from.
                    _state.update { s ->
                        s.copy(
                            bindings = reported ?: bindings,
                            saving = false,
                            message = EarbudsMessage.GESTURES_FAILED,
                        )
                    }
                }
        }
    }

    /** Сброс разового сообщения (после показа). */
    fun dismissMessage() {
        // Clearing an already empty message leaves the state equal, so StateFlow emits nothing
        // new.
        _state.update { it.copy(message = null) }
    }
}
