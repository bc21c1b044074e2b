package one.gelius.feature.assistant

/**
 * Every user-facing string on the assistant screen.
 */
data class AssistantStrings(
    val name: String,
    val tagline: String,
    val caption: String,
    val greeting: String,
    val placeholder: String,
    val listening: String,
    val thinking: String,
    val send: String,
    val speak: String,
    val stop: String,
    val back: String,
    val clear: String,
    val retry: String,
    val privacy: String,
    val suggestions: List<String>,
    val notices: Map<AssistantNotice, String>,
    /** Formats the remaining-replies line from the number of replies left today. */
    val remaining: (Int) -> String,
)

/** Ukrainian copy for the assistant screen. */
val ukrainianAssistantStrings = AssistantStrings(
    name = "Gelius AI",
    tagline = "Ваш асистент",
    caption = "Запитайте про навушники, функції застосунку чи будь-що інше",
    greeting = "Привіт! Я Gelius AI. Чим допомогти?",
    placeholder = "Запитайте що завгодно…",
    listening = "Слухаю…",
    thinking = "Думаю…",
    send = "Надіслати",
    speak = "Сказати голосом",
    stop = "Зупинити",
    back = "Назад",
    clear = "Нова розмова",
    retry = "Надіслати ще раз",
    privacy = "Відповіді генерує штучний інтелект і можуть бути неточними. Не діліться паролями й даними карток.",
    suggestions = listOf(
        "Як налаштувати жести на навушниках?",
        "Що вміє режим прозорості?",
        "Як знайти загублений навушник?",
        "Порадь еквалайзер для подкастів",
    ),
    notices = mapOf(
        AssistantNotice.UNAVAILABLE to "Асистент ще налаштовується або тимчасово недоступний. Спробуйте трохи згодом.",
        AssistantNotice.QUOTA to "На сьогодні запитання вичерпано. Завтра асистент знову до ваших послуг.",
        AssistantNotice.OFFLINE to "Немає з’єднання з інтернетом. Запитання збережено — надішліть ще раз.",
        AssistantNotice.NO_VOICE to "Голосове введення недоступне: дозвольте мікрофон або напишіть текстом.",
    ),
    remaining = { count -> "Сьогодні ще запитань: $count" },
)
