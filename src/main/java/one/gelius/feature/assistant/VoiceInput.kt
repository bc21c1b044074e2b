package one.gelius.feature.assistant

import one.gelius.feature.translate.SpeechListener

/**
 * Dictation for the composer.
 * [listener] is the microphone controller; [requestMicrophone] asks the user
 * for permission and reports whether it was granted.
 */
class VoiceInput(
    val listener: SpeechListener,
    val requestMicrophone: suspend () -> Boolean,
)
