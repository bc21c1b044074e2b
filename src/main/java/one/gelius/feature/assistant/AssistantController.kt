package one.gelius.feature.assistant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import one.gelius.core.network.ApiError
import one.gelius.core.network.ApiException
import one.gelius.core.network.AssistantApi
import one.gelius.core.network.AssistantRequest
import one.gelius.core.network.AssistantTurnDto
import one.gelius.feature.translate.SpeechError
import one.gelius.feature.translate.SpeechSink

/**
 * The assistant screen's behaviour, with no Compose in it:
 *
 * - the **history** is every turn of the conversation, kept here; each call
 *   sends it so the answer can build on what was said;
 * - **ask** appends the question, marks the state "thinking", and sends the
 *   whole transcript;
 * - a failed turn is not deleted: it stays in view with a **retry**, and its
 *   question is not re-added on retry, so resending can never duplicate it;
 * - **listening** uses the speech input from the translate feature;
 * - the **quota** is read off every answer and shown.
 */
class AssistantController(
    private val api: AssistantApi,
    private val scope: CoroutineScope,
    /** Absent where the microphone isn't offered. */
    private val voice: VoiceInput? = null,
    private val language: String = "uk",
) {
    private val _state = MutableStateFlow(AssistantState())
    val state: StateFlow<AssistantState> = _state.asStateFlow()

    val canListen: Boolean get() = voice != null

    /**
     * Ids only grow and clear does not reset them, so ids stay unique for the controller's
     * lifetime.
     */
    private var nextId = 0

    /** Counts clears, so an answer to a conversation that was cleared is dropped. */
    private var conversation = 0

    /** Sends a typed question. */
    fun ask(text: String): Job? {
        val question = text.trim()
        // Whitespace-only input is dropped, and a second question while thinking is refused rather
        // than queued.
        if (question.isEmpty() || _state.value.thinking) return null
        _state.update {
            it.copy(
                messages = it.messages + ChatMessage(nextId++, Speaker.PERSON, question),
                notice = null,
            )
        }
        return answerLast()
    }

    /**
     * Asks again without re-adding the question: the failed question is
     * un-marked and sent again, so this can never duplicate what was asked.
     */
    fun retry(): Job? {
        // Only a last message marked failed can be retried; once an answer follows, nothing
        // earlier is retryable.
        val last = _state.value.messages.lastOrNull() ?: return null
        if (!last.failed || _state.value.thinking) return null
        _state.update {
            it.copy(
                messages = it.messages.dropLast(1) + last.copy(failed = false),
                notice = null,
            )
        }
        return answerLast()
    }

    /** Starts over, keeping only the quota. */
    fun clear() {
        conversation++
        _state.update { AssistantState(remainingToday = it.remainingToday) }
    }

    fun dismissNotice() = _state.update { it.copy(notice = null) }

    /**
     * Both callers set thinking only through here, and their guard on thinking means at most one
     * request is in flight at a time.
     */
    private fun answerLast(): Job {
        _state.update { it.copy(thinking = true) }
        val asked = conversation
        // The whole transcript is sent, except turns that failed.
        val transcript = _state.value.messages
            .filterNot { it.failed }
            .map {
                AssistantTurnDto(
                    role = if (it.from == Speaker.PERSON) "user" else "assistant",
                    text = it.text,
                )
            }
        return scope.launch {
            api.ask(AssistantRequest(transcript)).fold(
                onSuccess = { reply ->
                    if (asked != conversation) return@fold
                    _state.update {
                        it.copy(
                            messages = it.messages +
                                ChatMessage(nextId++, Speaker.ASSISTANT, reply.reply),
                            thinking = false,
                            remainingToday = reply.remainingToday,
                        )
                    }
                },
                onFailure = { error ->
                    if (asked != conversation) return@fold
                    _state.update {
                        // The unanswered question is marked failed, so it can be
                        // retried in place.
                        it.copy(
                            messages = it.messages.dropLast(1) +
                                it.messages.last().copy(failed = true),
                            thinking = false,
                            notice = noticeFor(error),
                        )
                    }
                },
            )
        }
    }

    /**
     * Listens for a question: the microphone is asked for first, and only when
     * granted does listening start. Does nothing while already listening or
     * thinking.
     */
    fun listen() {
        val input = voice ?: return
        if (_state.value.listening || _state.value.thinking) {
            return
        }
        scope.launch {
            // The permission request suspends inside the launched job, so listening is set only
            // after the answer; two quick taps could both pass the guard above.
            if (!input.requestMicrophone()) {
                _state.update { it.copy(notice = AssistantNotice.NO_VOICE) }
                return@launch
            }
            // listeningText is reset so words from an earlier session don't flash before the first
            // partial.
            _state.update { it.copy(listening = true, listeningText = "", notice = null) }
            input.listener.start(language, Sink())
        }
    }

    /** Stops listening and clears the words heard so far. */
    fun stopListening() {
        // The state is reset even without a voice input, which leaves it consistent.
        voice?.listener?.stop()
        _state.update { it.copy(listening = false, listeningText = "") }
    }

    private fun noticeFor(error: Throwable): AssistantNotice {
        // Errors that are not ApiException, such as a thrown parse failure, map to UNAVAILABLE
        // rather than propagating.
        val api = (error as? ApiException)?.error ?: return AssistantNotice.UNAVAILABLE
        return when (api) {
            is ApiError.Network -> AssistantNotice.OFFLINE
            is ApiError.Http -> when (api.status) {
                // 429 means the daily quota is spent, so it gets its own notice instead of the
                // generic one.
                HTTP_TOO_MANY -> AssistantNotice.QUOTA
                else -> AssistantNotice.UNAVAILABLE
            }
            else -> AssistantNotice.UNAVAILABLE
        }
    }

    /**
     * Receives speech results: partial words show while listening, and the
     * final text is asked. Results arriving after listening stopped are dropped.
     */
    private inner class Sink : SpeechSink {
        override fun onPartial(text: String) {
            // Hopping onto scope puts the listening check and the update in the same order as stop
            // and final results, so a partial that arrives after stopping can't bring text back.
            scope.launch { if (_state.value.listening) _state.update { it.copy(listeningText = text) } }
        }

        override fun onFinal(text: String) {
            scope.launch {
                // A final result that arrives after stopListening or an error is ignored, so a
                // late recognizer callback can't send a question.
                if (!_state.value.listening) return@launch
                _state.update { it.copy(listening = false, listeningText = "") }
                // ask trims the text and returns null when it is blank or a turn is in flight, so
                // an empty final result or one during thinking sends nothing.
                ask(text)
            }
        }

        override fun onEnded() {
            // This clears listening without a notice, so a session that ends silently just returns
            // to idle.
            scope.launch { _state.update { it.copy(listening = false, listeningText = "") } }
        }

        override fun onError(error: SpeechError) {
            scope.launch {
                _state.update {
                    it.copy(
                        listening = false,
                        listeningText = "",
                        // A busy recognizer shows no notice.
                        notice = if (error == SpeechError.BUSY) null else AssistantNotice.NO_VOICE,
                    )
                }
            }
        }
    }

    private companion object {
        const val HTTP_TOO_MANY = 429
    }
}
