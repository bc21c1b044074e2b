package one.gelius.feature.translate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The listen, translate, speak loop behind the live translator.
 *
 * Callers render [state] and report user actions.
 */
class TranslatorController(
    private val platform: TranslationPlatform,
    private val scope: CoroutineScope,
    private val debounceMillis: Long = DEBOUNCE_MILLIS,
    private val restartDelayMillis: Long = RESTART_DELAY_MILLIS,
) {
    private val _state = MutableStateFlow(TranslatorState())
    val state: StateFlow<TranslatorState> = _state.asStateFlow()

    /** identifies one listening stretch, so a callback that reported of a done session drops. */
    private var session = 0
    private var partialJob: Job? = null
    private var restartJob: Job? = null
    private var beginJob: Job? = null
    private var emptySessions = 0

    /** Starts listening. A no-op while it is already listening or preparing. */
    fun start() {
        // Guards against a second start while one is still preparing.
        val live = state.value.let { it.listening || it.preparing }
        if (live) return
        _state.update { it.copy(preparing = true) }
        beginJob = scope.launch { begin() }
    }

    private suspend fun begin() {
        // Read before the suspending calls, so the languages prepared are the ones current at
        // start.
        val pair = state.value
        if (!platform.requestMicrophone()) {
            if (currentCoroutineContext().isActive) fail(TranslatorMessage.MIC_DENIED)
            return
        }
        // The `return` inside `onFailure` leaves `begin` itself, because `onFailure` is inline.
        platform.translator.prepare(pair.from.code, pair.to.code).onFailure {
            if (currentCoroutineContext().isActive) fail(TranslatorMessage.MODEL_FAILED)
            return
        }
        // A stop or language change while preparing cancels this start.
        if (!currentCoroutineContext().isActive) return
        emptySessions = 0
        // turn speak aloud off, and say why, when the target voice is missing.
        val needsVoice = pair.speakAloud && !platform.speaker.isAvailable(pair.to.code)
        _state.update {
            it.copy(
                listening = true,
                preparing = false,
                // re read, so a toggle the user made while we prepared still wins.
                speakAloud = it.speakAloud && !needsVoice,
                message = if (needsVoice) TranslatorMessage.VOICE_MISSING else null,
            )
        }
        listen()
    }

    /** Stops listening and every piece of audio in flight. */
    fun stop() {
        // Bumping the id invalidates the live `Sink`, so its pending reports do nothing after a
        // stop.
        session++
        beginJob?.cancel()
        partialJob?.cancel()
        restartJob?.cancel()
        platform.listener.stop()
        platform.speaker.stop()
        _state.update { it.copy(listening = false, preparing = false, partial = "", translated = "") }
    }

    /** Leaving the screen stops listening and speaking. */
    fun dispose() = stop()

    /**
     * Changes the language on this side. If the other side already speaks it, the
     * pair swaps instead, so it stays two different languages.
     */
    fun setFrom(language: Language) {
        if (language.code == state.value.to.code) {
            swap()
        } else {
            change { it.copy(from = language) }
        }
    }

    fun setTo(language: Language) {
        if (language.code == state.value.from.code) {
            swap()
        } else {
            change { it.copy(to = language) }
        }
    }

    /** Switches which language is spoken and which is heard. */
    fun swap() = change { it.copy(from = it.to, to = it.from) }

    fun toggleSpeakAloud() {
        _state.update { it.copy(speakAloud = !it.speakAloud) }
        // Turning speech off also cuts any line being spoken now.
        if (!state.value.speakAloud) platform.speaker.stop()
    }

    /** Speaks one finished line aloud. */
    fun speak(entry: TranslationEntry) {
        if (entry.translated.isBlank()) return
        platform.speaker.speak(entry.translated, entry.to.code) {}
    }

    fun clear() {
        _state.update { it.copy(partial = "", translated = "", entries = emptyList()) }
    }

    fun dismissMessage() {
        _state.update { it.copy(message = null) }
    }

    /**
     * Stops listening, then applies [edit] and clears any message.
     */
    private fun change(edit: (TranslatorState) -> TranslatorState) {
        // Stops first, so a stretch never runs with the old languages. The user must start again
        // after a change.
        stop()
        _state.update { edit(it).copy(message = null) }
    }

    private fun listen() {
        // A new id for each stretch makes reports from the stretch before it stale, even if they
        // arrive late.
        session++
        val current = session
        platform.listener.start(state.value.from.code, Sink(current))
    }

    private fun fail(message: TranslatorMessage) {
        // Like `stop`, a failure invalidates the current stretch so its later reports are ignored.
        session++
        platform.listener.stop()
        _state.update {
            it.copy(listening = false, preparing = false, partial = "", translated = "", message = message)
        }
    }

    /**
     * Starts one more listening stretch, after a short pause, if still listening.
     */
    private fun listenAgain() {
        restartJob?.cancel()
        restartJob = scope.launch {
            // Re-checked after the pause, since the user may have stopped meanwhile.
            delay(restartDelayMillis)
            if (state.value.listening) listen()
        }
    }

    /**
     * Counts a stretch that ended with nothing heard and listens again. After
     * [MAX_EMPTY_SESSIONS] in a row it gives up; saying anything starts the count over.
     */
    internal fun endedEmpty() {
        // With `MAX_EMPTY_SESSIONS` at 6, the sixth empty stretch in a row ends listening; the
        // first five each restart.
        emptySessions++
        if (emptySessions >= MAX_EMPTY_SESSIONS) {
            fail(TranslatorMessage.SPEECH_UNAVAILABLE)
        } else {
            _state.update { it.copy(partial = "", translated = "") }
            listenAgain()
        }
    }

    internal fun failed(error: SpeechError) {
        when (error) {
            SpeechError.NO_PERMISSION -> fail(TranslatorMessage.MIC_DENIED)
            SpeechError.UNAVAILABLE -> fail(TranslatorMessage.SPEECH_UNAVAILABLE)
            SpeechError.LANGUAGE_UNSUPPORTED -> fail(TranslatorMessage.LANGUAGE_UNSUPPORTED)
            SpeechError.NETWORK -> fail(TranslatorMessage.SPEECH_NEEDS_NETWORK)
            // These count as empty stretches, so repeated ones also reach the give-up limit.
            SpeechError.BUSY, SpeechError.UNKNOWN -> endedEmpty()
        }
    }

    /** Shows what is being heard, and translates it once it stops changing. */
    internal fun heardPartial(text: String) {
        emptySessions = 0
        _state.update { it.copy(partial = text) }
        partialJob?.cancel()
        // A blank partial still clears the shown text but starts no translation.
        if (text.isBlank()) return
        // The pair is captured before the delay, so the request uses the languages of the moment
        // the words were heard.
        val pair = state.value
        partialJob = scope.launch {
            delay(debounceMillis)
            platform.translator.translate(text, pair.from.code, pair.to.code)
                .onSuccess { translation ->
                    _state.update {
                        // The debounced translation lands only if the partial is still the text it
                        // was made for. A newer partial or a stop (which clears `partial`)
                        // discards it.
                        if (it.partial == text) it.copy(translated = translation) else it
                    }
                }
        }
    }

    /**
     * Finishes a line: translates what was heard and, when the user asked for it,
     * speaks the result, then stands up for the next line.
     *
     * Listening starts again only once the spoken audio has stopped.
     */
    internal fun heardFinal(text: String) {
        partialJob?.cancel()
        val heard = text.trim()
        if (heard.isEmpty()) {
            // nothing was heard; counts as an empty stretch.
            endedEmpty()
            return
        }
        emptySessions = 0
        // Captured up front so the entry records the languages the line was heard in, even if they
        // change during translation.
        val pair = state.value
        _state.update { it.copy(partial = heard) }
        scope.launch {
            val result = platform.translator.translate(heard, pair.from.code, pair.to.code)
            // A failed translation still adds an entry, with an empty translation, and sets
            // `TRANSLATE_FAILED`.
            val translated = result.getOrNull().orEmpty()
            _state.update {
                it.copy(
                    partial = "",
                    translated = "",
                    entries = it.entries + TranslationEntry(heard, translated, pair.from, pair.to),
                    // Say plainly when a line could not be translated.
                    message = if (result.isFailure) TranslatorMessage.TRANSLATE_FAILED else it.message,
                )
            }
            // Speaks only while still listening. Listening resumes from the speaker's done
            // callback, so the microphone does not hear the spoken translation.
            if (translated.isNotBlank() && state.value.speakAloud && state.value.listening) {
                platform.speaker.speak(translated, pair.to.code) {
                    scope.launch { resumeAfterSpeaking() }
                }
            } else if (state.value.listening) {
                listenAgain()
            }
        }
    }

    /** Listens again once speaking has ended. */
    internal fun resumeAfterSpeaking() {
        if (state.value.listening) listenAgain()
    }

    /**
     * One listening stretch's voice in. Reports of a stretch that has since ended
     * are dropped, so nothing speaks or listens for a session the user stopped.
     */
    private inner class Sink(private val id: Int) : SpeechSink {
        /**
         * True only for the newest stretch while still listening. Both `listen` and `stop` bump
         * `session`, so callbacks from an earlier stretch never match and are dropped.
         */
        internal fun current() = id == session && state.value.listening

        /**
         * Each callback hops onto `scope` and checks `current()` when it runs, not when it was
         * reported, so a stop between report and run still drops it.
         */
        override fun onPartial(text: String) = scope.launch { if (current()) heardPartial(text) }.let {}

        override fun onFinal(text: String) = scope.launch { if (current()) heardFinal(text) }.let {}

        override fun onEnded() = scope.launch { if (current()) endedEmpty() }.let {}

        override fun onError(error: SpeechError) = scope.launch { if (current()) failed(error) }.let {}
    }

    companion object {
        /** how long the translation waits once the words stop arriving. */
        const val DEBOUNCE_MILLIS = 350L

        /** The pause before a new listening stretch opens. */
        const val RESTART_DELAY_MILLIS = 250L

        /** Empty stretches tolerated in a row before giving up. */
        const val MAX_EMPTY_SESSIONS = 6
    }
}
