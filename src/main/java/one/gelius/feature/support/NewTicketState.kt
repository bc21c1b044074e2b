package one.gelius.feature.support

/**
 * State of the create-ticket form.
 *
 * Fields are passed to [SupportRepository.open] on submit.
 */
data class NewTicketState(
    val topic: SupportTopic = SupportTopic.SUPPORT,
    val subject: String = "",
    val message: String = "",
    val deviceId: String? = null,
    val submitting: Boolean = false,
    val error: SupportMessage? = null,
    /** Set after a successful creation. */
    val createdTicketId: String? = null,
) {
    /** Тема и запрос заполнены, и отправка ещё не идёт. */
    val canSubmit: Boolean
        get() = subject.isNotBlank() && message.isNotBlank() && !submitting
}
