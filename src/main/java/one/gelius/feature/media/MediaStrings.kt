/*
 * Holds every piece of text the media screens show, so one value can be swapped to change the
 * whole feature's language. Most fields are fixed labels. The function-typed fields take a count
 * and build the full phrase, number included, so callers pass a number and never join text
 * themselves. ukrainianMediaStrings fills the set in Ukrainian, where the track count picks its
 * plural ending.
 */
package one.gelius.feature.media

/**
 * As a data class it compares by field, but the lambda fields compare by reference, so two sets
 * built with separate lambdas are never equal.
 */
data class MediaStrings(
    val tab: String,
    val system: String,
    val title: String,
    val featured: String,
    val playlists: String,
    val radio: String,
    val onPhone: String,
    val live: String,
    val onAir: String,
    val play: String,
    val pause: String,
    val next: String,
    val previous: String,
    val shuffle: String,
    val repeat: String,
    val back: String,
    val close: String,
    val dismissPlayer: String,
    val allowLocal: String,
    val allowLocalBody: String,
    val noLocal: String,
    val empty: String,
    val failed: String,
    val cannotPlay: String,
    val playingFrom: String,
    val radioSource: String,
    val phoneSource: String,
    val tracks: (Int) -> String,
    val tracksTotal: (Int) -> String,
    val minutes: (Int) -> String,
    val sortBy: String,
    val sortAdded: String,
    val sortAddedShort: String,
    val sortTitle: String,
    val sortArtist: String,
    val sortDuration: String,
    val sortAscending: String,
    val sortDescending: String
)

/**
 * Plural forms follow the last digit and last two digits, as in tracks below.
 */
val ukrainianMediaStrings = MediaStrings(
    tab = "Медіа",
    system = "Gelius // Sound",
    title = "Медіатека",
    featured = "Плейлист дня",
    playlists = "Плейлисти",
    radio = "Радіо в тренді",
    onPhone = "На телефоні",
    live = "LIVE",
    onAir = "В ефірі",
    play = "Слухати",
    pause = "Пауза",
    next = "Наступний",
    previous = "Попередній",
    shuffle = "Перемішати",
    repeat = "Повтор",
    back = "Назад",
    close = "Згорнути",
    dismissPlayer = "Закрити плеєр",
    allowLocal = "Дозволити",
    allowLocalBody = "Дозвольте доступ до аудіо, і ваша музика з телефона з’явиться тут.",
    noLocal = "На телефоні не знайдено музики.",
    empty = "Медіатека ще наповнюється. Загляньте трохи згодом.",
    failed = "Не вдалося завантажити медіатеку. Потягніть униз, щоб спробувати ще.",
    cannotPlay = "Не вдалося відтворити. Спробуйте інший трек або станцію.",
    playingFrom = "Грає з",
    radioSource = "Радіо",
    phoneSource = "На телефоні",
    tracks = { n ->
        val teen12 = n % 100 in 11..14
        when {
            // teen12 pushes 11 to 14 into the else branch. For example, 21 gives 21 % 10 == 1 and
            // 21 % 100 == 21, so the result is "21 трек", while 11 gives "11 треків".
            n % 10 == 1 && !teen12 -> "$n трек"
            // For 3 or 22 this returns "22 треки". 12 falls through to the else branch, and so do
            // 0 and endings 5 to 9.
            n % 10 in 2..4 && !teen12 -> "$n треки"
            else -> "$n треків"
        }
    },
    tracksTotal = { n -> "Треків: $n" },
    minutes = { m -> "$m хв" },
    sortBy = "Сортування",
    sortAdded = "Нещодавно додані",
    sortAddedShort = "Нові",
    sortTitle = "Назва",
    sortArtist = "Виконавець",
    sortDuration = "Тривалість",
    sortAscending = "За зростанням",
    sortDescending = "За спаданням",
)
