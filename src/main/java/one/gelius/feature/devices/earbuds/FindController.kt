package one.gelius.feature.devices.earbuds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 찾기 시작/정지를 중재하는 컨트롤러.
 * - [state]로 현재 단계(IDLE/STARTING/RINGING)와 메시지/카운트다운을 노출하고,
 * - [start]/[stop]으로 수행하며, [close]로 해제 시 정리한다.
 *
 * @param timeoutSeconds 찾기 카운트다운(초). 끝나면 자동 정지. 0 이하이면 곧바로 정지.
 */
class FindController(
    private val earbuds: EarbudsControl?,
    private val scope: CoroutineScope,
    private val timeoutSeconds: Int = DEFAULT_TIMEOUT_SECONDS,
) {
    private val _state = MutableStateFlow(FindState())
    val state: StateFlow<FindState> = _state.asStateFlow()

    private var countdown: Job? = null

    /**
     * 찾기 키기. 현재 IDLE이 아니면 no-op.
     * - STARTING을 거쳐 성공 시 RINGING(카운트다운 시작).
     * - 실패 시 찾기가 켜지지 않으므로 카운트다운을 시작하지 않고 FIND_FAILED만 표시한다.
     */
    fun start() {
        // Without a device only the message is set, and the phase stays unchanged.
        val target = earbuds ?: run {
            _state.update { it.copy(message = EarbudsMessage.FIND_FAILED) }
            return
        }
        // IDLE(메시지만 남은 상태 포함)에서만 시작. RINGING/STARTING 중첩 방지. compareAndSet로 이중 start 경쟁 차단.
        val current = _state.value
        if (current.phase != FindPhase.IDLE) return
        // Replacing the whole state also clears any leftover message from an IDLE state.
        if (!_state.compareAndSet(current, FindState(phase = FindPhase.STARTING))) return
        scope.launch {
            target.startFind()
                .onSuccess {
                    // A stop during STARTING has already reset the phase, so it must not be undone here.
                    if (_state.value.phase != FindPhase.STARTING) return@onSuccess
                    _state.value = FindState(
                        phase = FindPhase.RINGING,
                        secondsLeft = timeoutSeconds,
                    )
                    // The countdown starts only after a successful startFind, so a failure never
                    // schedules an automatic stop.
                    countdown = scope.launch { runCountdown() }
                }
                .onFailure {
                    // A failure goes back to IDLE, so start can be called again to retry.
                    _state.value = FindState(message = EarbudsMessage.FIND_FAILED)
                }
        }
    }

    private suspend fun runCountdown() {
        // Each pass waits one second. With 15 this is about 15 seconds. A value of 0 or less skips
        // the loop and stops at once.
        while (_state.value.secondsLeft > 0) {
            delay(MILLIS_PER_SECOND)
            // update 로 이웃 변경과의 경쟁 시 카운트다운 드롭을 방지한다.
            _state.update { it.copy(secondsLeft = it.secondsLeft - 1) }
        }
        // 카운트다운이 끝나면 ringing 중지 명령 + UI IDLE 전환.
        stop()
    }

    /**
     * 단말 찾기 중지.
     * IDLE이 아니었다면 SDK에 정지 요청(stopFind)을 보낸다.
     */
    fun stop() {
        countdown?.cancel()
        countdown = null
        // STARTING counts as active too, so stopFind is also sent while a start is pending.
        val wasRinging = _state.value.phase != FindPhase.IDLE
        // The state resets to IDLE before stopFind runs, so the UI does not wait on the device
        // reply.
        _state.value = FindState()
        if (wasRinging) {
            // UNDISPATCHED로 호출 스레드에서 즉시 시작.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                earbuds?.stopFind()
            }
        }
    }

    /**
     * 해제 시 정리 경로.
     */
    fun close() {
        stop()
    }

    /** 상태에 남은 메시지를 닫는다. */
    fun dismissMessage() {
        _state.update { it.copy(message = null) }
    }

    private companion object {
        const val DEFAULT_TIMEOUT_SECONDS = 15
        const val MILLIS_PER_SECOND = 1000L
    }
}
