package one.gelius.feature.media

/**
 * Plural forms follow the last digit and last two digits, as in trackCount below.
 */
val ukrainianMediaStrings = MediaStrings(
    title = "Медіа",
    subtitle = "Gelius // Sound",
    kept = "Медіатека",
    spotlight = "Плейлист дня",
    playlists = "Плейлисти",
    radioForYou = "Радіо в тренді",
    onDevice = "На телефоні",
    live = "LIVE",
    onAir = "В ефірі",
    listen = "Слухати",
    pause = "Пауза",
    next = "Наступний",
    previous = "Попередній",
    shuffle = "Перемішати",
    repeat = "Повтор",
    back = "Назад",
    expand = "Згорнути",
    close = "Закрити плеєр",
    allowAccess = "Дозволити",
    permissionNeeded = "Дозвольте доступ до аудіо, і ваша музика з телефона з’явиться тут.",
    emptyDevice = "На телефоні не знайдено музики.",
    demoReady = "Медіатека ще наповнюється. Загляньте трохи згодом.",
    loadError = "Не вдалося завантажити медіатеку. Потягніть униз, щоб спробувати ще.",
    playbackError = "Не вдалося відтворити. Спробуйте інший трек або станцію.",
    by = "Грає з",
    radio = "Радіо",
    onDeviceSource = "На телефоні",
    trackCount = { n ->
        val teen12 = n % 100 in 11..14
        when {
            // Last digit 1 outside 11..14 takes "трек": 1 and 21 do, but 11 and 111 fall to
            // "треків".
            n % 10 == 1 && !teen12 -> "$n трек"
            // Last digit 2..4 outside 12..14 takes "треки": 22 does, 12 and 112 take "треків".
            n % 10 in 2..4 && !teen12 -> "$n треки"
            else -> "$n треків"
        }
    },
    skippedCount = { n -> "Треків: $n" },
    durationMinutes = { m -> "$m хв" },
    sortTitle = "Сортування",
    sortByAdded = "Нещодавно додані",
    sortNewest = "Нові",
    sortByTitle = "Назва",
    sortByArtist = "Виконавець",
    sortByDuration = "Тривалість",
    ascending = "За зростанням",
    descending = "За спаданням",
)
