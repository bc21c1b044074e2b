package one.gelius.feature.support

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder controller for creating a support ticket.
 *
 * The mutable state is private and exposed as a read-only [state].
 * Calling [submit] sends the ticket to the repository and updates
 * [NewTicketState.createdTicketId] on success.
 */
class NewTicketController(
    private val repository: SupportRepository,
    private val scope: CoroutineScope,
    private val newClientId: () -> String = ::randomClientId,
) {
    private val _state = MutableStateFlow(NewTicketState())
    val state: StateFlow<NewTicketState> = _state.asStateFlow()

    /**
     * Ключ идемпотентности подачи: живёт, пока форма не менялась через [edit].
     *
     * Повторная подача после ошибки шлёт те же поля с тем же ключом. Любая правка
     * поля сбрасывает ключ — следующая подача считается уже новой.
     */
    private var clientId: String? = null

    fun setTopic(topic: SupportTopic) = edit { copy(topic = topic) }

    /** Тема обрезается до [MAX_SUBJECT] символов. */
    fun setSubject(text: String) = edit { copy(subject = text.take(MAX_SUBJECT)) }

    /**
     * Messages are cut to 4000 characters, e.g. a 4100-character paste keeps its first 4000.
     */
    fun setMessage(text: String) = edit { copy(message = text.take(4000)) }

    fun setDevice(deviceId: String?) = edit { copy(deviceId = deviceId) }

    /** Подать тикет. Заблокировано, пока форма невалидна или уже идёт отправка. */
    fun submit() {
        // The form is read before submitting is set, so the request carries these values even if
        // fields change while it runs.
        val form = _state.value
        if (!form.canSubmit) return
        // The key is made once per unchanged form, so a retry after a failure sends the same key
        // and can't open a second ticket; any edit clears it and the next submit gets a fresh one.
        val id = clientId ?: newClientId().also { clientId = it }
        // Setting submitting makes canSubmit false, so a second tap does nothing until the result
        // arrives.
        _state.update { it.copy(submitting = true, error = null) }
        scope.launch {
            repository
                .open(form.topic, form.subject.trim(), form.message.trim(), form.deviceId, id)
                .onSuccess { conversation ->
                    _state.update { it.copy(submitting = false, createdTicketId = conversation.ticket.id) }
                }
                .onFailure { t ->
                    _state.update { it.copy(submitting = false, error = t.toSupportMessage()) }
                }
        }
    }

    /** Любая правка поля — стирает прошлую ошибку и сбрасывает ключ идемпотентности. */
    private fun edit(change: NewTicketState.() -> NewTicketState) {
        clientId = null
        // The edit is applied first and error cleared after, so an edit never keeps a stale error
        // message.
        _state.update { it.change().copy(error = null) }
    }

    companion object {
        /** Maximum subject length. */
        const val MAX_SUBJECT = 160
    }
}

/** Новый случайный ключ идемпотентности (UUID). */
@OptIn(ExperimentalUuidApi::class)
fun randomClientId(): String = Uuid.random().toString()
