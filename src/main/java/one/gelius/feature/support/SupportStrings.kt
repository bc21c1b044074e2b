/*
 * Turns the support feature's display needs into text. The interface fixes a set of label
 * properties plus functions that map the SupportTopic, TicketStatus and SupportMessage enums,
 * minute and hour counts, and an unread count to strings. It has two implementations here, a
 * Ukrainian object and an English object, each made of constant strings with no state. A screen
 * holds one instance and reads every text through it. The `when` expressions list every enum
 * constant with no else branch, so a constant added to one of those enums will not compile until
 * both objects map it.
 */
package one.gelius.feature.support

/** User-facing texts of the support screens, one implementation per language. */
interface SupportStrings {
    val title: String
    val subtitle: String
    val back: String
    val newTicket: String
    val emptyTitle: String
    val emptyBody: String
    val loadFailed: String
    /**
     * Prefix placed before a message preview; the implementations end it with a space, so callers
     * can join it directly to the text.
     */
    val teamPrefix: String
    val youPrefix: String
    val justNow: String
    val yesterday: String
    val topicPrompt: String
    val devicePrompt: String
    val noDevice: String
    val subjectLabel: String
    val messageLabel: String
    /**
     * Kept apart from send even though both implementations give the same word, so one language
     * can word the two buttons differently.
     */
    val submit: String
    val composerHint: String
    val send: String
    val teamLabel: String
    /**
     * Shown on a message that failed to send; the text itself asks the user to tap it to retry.
     */
    val notSent: String
    val sendingLabel: String
    val closeConversation: String
    /**
     * closeTitle, closeBody, closeConfirm and cancel are the texts of the confirmation asked
     * before closeConversation takes effect.
     */
    val closeTitle: String
    val closeBody: String
    val closeConfirm: String
    val cancel: String
    val closedNotice: String
    val widgetSupport: String

    /**
     * Implementations switch over both SupportTopic constants, SERVICE and SUPPORT, with no
     * fallback branch.
     */
    fun topicName(topic: SupportTopic): String

    /**
     * Second line shown under topicName, giving examples of what each topic covers.
     */
    fun topicHint(topic: SupportTopic): String

    fun statusName(status: TicketStatus): String

    /**
     * Implementations put the number into the text unchanged, with no plural forms and no special
     * case for zero or negatives; minutesAgo(5) gives "5 хв тому" or "5 min ago".
     */
    fun minutesAgo(minutes: Int): String

    fun hoursAgo(hours: Int): String

    /**
     * Turns a SupportMessage outcome into the sentence shown to the user, one text per constant.
     */
    fun message(message: SupportMessage): String

    /**
     * Chooses between an unread count and a call to write; implementations test unread > 0, so
     * zero and negative counts both get the invitation.
     */
    fun supportCaption(unread: Int): String
}

/**
 * Ukrainian texts; they match the English object key for key.
 */
val ukrainianSupportStrings: SupportStrings = object : SupportStrings {
    override val title = "Підтримка"
    override val subtitle = "Сервіс і допомога від команди Gelius"
    override val back = "Назад"
    override val newTicket = "Нове звернення"
    override val emptyTitle = "Ще немає звернень"
    override val emptyBody = "Напишіть нам — відповімо тут, у застосунку."
    override val loadFailed = "Не вдалося завантажити звернення. Потягніть вниз, щоб спробувати ще раз."
    override val teamPrefix = "Команда: "
    override val youPrefix = "Ви: "
    override val justNow = "щойно"
    override val yesterday = "вчора"
    override val topicPrompt = "Про що ваше звернення?"
    override val devicePrompt = "Про який пристрій?"
    override val noDevice = "Не стосується пристрою"
    override val subjectLabel = "Тема"
    override val messageLabel = "Опишіть проблему або питання"
    override val submit = "Надіслати"
    override val composerHint = "Напишіть повідомлення"
    override val send = "Надіслати"
    override val teamLabel = "Команда Gelius"
    override val notSent = "Не надіслано — торкніться, щоб повторити"
    override val sendingLabel = "Надсилається…"
    override val closeConversation = "Завершити розмову"
    override val closeTitle = "Завершити розмову?"
    override val closeBody = "Після цього писати в неї не можна — доведеться створити нове звернення."
    override val closeConfirm = "Завершити"
    override val cancel = "Скасувати"
    override val closedNotice = "Розмову завершено"
    override val widgetSupport = "Підтримка"

    override fun topicName(topic: SupportTopic) = when (topic) {
        SupportTopic.SERVICE -> "Сервіс"
        SupportTopic.SUPPORT -> "Підтримка"
    }

    override fun topicHint(topic: SupportTopic) = when (topic) {
        SupportTopic.SERVICE -> "Ремонт, гарантія, несправність"
        SupportTopic.SUPPORT -> "Питання, як користуватись, поради"
    }

    // OPEN, ANSWERED and CLOSED each get their own label, so a list can show a ticket's state
    // directly.
    override fun statusName(status: TicketStatus) = when (status) {
        TicketStatus.OPEN -> "Очікує відповіді"
        TicketStatus.ANSWERED -> "Є відповідь"
        TicketStatus.CLOSED -> "Завершено"
    }

    override fun minutesAgo(minutes: Int) = "$minutes хв тому"

    override fun hoursAgo(hours: Int) = "$hours год тому"

    // Covers all six SupportMessage constants; any new one must be added here and in the English
    // object.
    override fun message(message: SupportMessage) = when (message) {
        SupportMessage.NO_CONNECTION ->
            "Немає зв'язку. Повідомлення лишилось на екрані, його можна надіслати ще раз."
        SupportMessage.TICKET_CLOSED -> "Цю розмову вже завершено."
        SupportMessage.TOO_MANY_OPEN ->
            "Забагато відкритих звернень. Дочекайтесь відповіді або завершіть одне з них."
        SupportMessage.DEVICE_GONE -> "Цього пристрою більше немає в акаунті."
        SupportMessage.SESSION_ENDED -> "Сесію завершено. Увійдіть знову."
        SupportMessage.UNEXPECTED -> "Щось пішло не так. Спробуйте ще раз."
    }

    // With unread = 3 this returns "Нових відповідей: 3"; with 0 it returns "Написати команді".
    override fun supportCaption(unread: Int) =
        if (unread > 0) "Нових відповідей: $unread" else "Написати команді"
}

/**
 * English texts, keyed the same as the Ukrainian object so the two can be swapped without other
 * changes.
 */
val englishSupportStrings: SupportStrings = object : SupportStrings {
    override val title = "Support"
    override val subtitle = "Service and help from the Gelius team"
    override val back = "Back"
    override val newTicket = "New request"
    override val emptyTitle = "No requests yet"
    override val emptyBody = "Write to us — we answer here, in the app."
    override val loadFailed = "Could not load your requests. Pull down to try again."
    override val teamPrefix = "Team: "
    override val youPrefix = "You: "
    override val justNow = "just now"
    override val yesterday = "yesterday"
    override val topicPrompt = "What is it about?"
    override val devicePrompt = "Which device?"
    override val noDevice = "Not about a device"
    override val subjectLabel = "Subject"
    override val messageLabel = "Describe the problem or question"
    override val submit = "Send"
    override val composerHint = "Write a message"
    override val send = "Send"
    override val teamLabel = "Gelius team"
    override val notSent = "Not sent — tap to try again"
    override val sendingLabel = "Sending…"
    override val closeConversation = "End conversation"
    override val closeTitle = "End this conversation?"
    override val closeBody =
        "You will not be able to write in it afterwards; start a new request instead."
    override val closeConfirm = "End it"
    override val cancel = "Cancel"
    override val closedNotice = "This conversation has ended"
    override val widgetSupport = "Support"

    override fun topicName(topic: SupportTopic) = when (topic) {
        SupportTopic.SERVICE -> "Service"
        SupportTopic.SUPPORT -> "Support"
    }

    override fun topicHint(topic: SupportTopic) = when (topic) {
        SupportTopic.SERVICE -> "Repair, warranty, a fault"
        SupportTopic.SUPPORT -> "Questions, how to use, tips"
    }

    override fun statusName(status: TicketStatus) = when (status) {
        TicketStatus.OPEN -> "Waiting for a reply"
        TicketStatus.ANSWERED -> "Answered"
        TicketStatus.CLOSED -> "Closed"
    }

    override fun minutesAgo(minutes: Int) = "$minutes min ago"

    // Uses "h" as a fixed unit, so 1 gives "1 h ago" with no singular form.
    override fun hoursAgo(hours: Int) = "$hours h ago"

    // Same six-way mapping as the Ukrainian object; TOO_MANY_OPEN asks the user to wait or end a
    // request rather than retry.
    override fun message(message: SupportMessage) = when (message) {
        SupportMessage.NO_CONNECTION ->
            "No connection. Your message is still on screen; you can send it again."
        SupportMessage.TICKET_CLOSED -> "This conversation has already ended."
        SupportMessage.TOO_MANY_OPEN ->
            "Too many open requests. Wait for a reply or end one of them."
        SupportMessage.DEVICE_GONE -> "That device is no longer on your account."
        SupportMessage.SESSION_ENDED -> "Your session ended. Please sign in again."
        SupportMessage.UNEXPECTED -> "Something went wrong. Please try again."
    }

    // With unread = 2 this returns "New replies: 2"; with 0 or less it returns "Write to the
    // team".
    override fun supportCaption(unread: Int) =
        if (unread > 0) "New replies: $unread" else "Write to the team"
}
