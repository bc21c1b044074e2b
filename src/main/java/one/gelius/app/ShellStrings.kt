/*
 * Gathers the shell and Settings labels behind one interface, with one Ukrainian implementation
 * held in a top-level value. Labels that have default getters in the interface need no override,
 * so an implementation supplies only the abstract members. A few members are functions that build
 * text from their arguments.
 */
package one.gelius.app

/** Strings for the shell + Settings; Ukrainian now. */
interface ShellStrings {
    // Bottom tabs
    val tabHome: String
    val tabDevices: String
    val tabCatalogue: String
    val tabSettings: String

    // Home
    fun greeting(name: String?): String
    val hudOnline: String get() = "Онлайн"
    val hudSystem: String get() = "Gelius // One"
    val sectionDevices: String get() = "Мої пристрої"
    val sectionModules: String get() = "ШІ помічники"
    val sectionWallet: String get() = "Мої привілеї"

    // Devices
    val addDevice: String
    val manageDevice: String get() = "Керувати"
    val connectedNow: String
    fun devicesConnected(count: Int): String
    val deviceOffline: String
    val deviceOfflineHint: String

    // Home empty state
    val emptyTitle: String
    val emptySubtitle: String
    val featureQuickConnect: String
    val featurePersonal: String

    // Devices overview
    val devicesHeadline: String
    /**
     * Turns a zero-based index into a one-based position: index 0 with count 3 gives "1/3". The
     * count is not checked against the index.
     */
    fun deviceOf(index: Int, count: Int) = "${index + 1}/$count"

    // Settings
    val accountTitle: String
    val emailLabel: String
    val phoneLabel: String
    val phoneVerified: String
    val phoneNotVerified: String
    val signOut: String
    val versionLabel: String
    val loadingAccount: String
}

val ukrainianShellStrings: ShellStrings = object : ShellStrings {
    override val tabHome = "Головна"
    override val tabDevices = "Пристрої"
    override val tabCatalogue = "Каталог"
    override val tabSettings = "Акаунт"

    // A null, empty or whitespace-only name gives the bare greeting, so no trailing comma and
    // blank name appear.
    override fun greeting(name: String?) =
        if (name.isNullOrBlank()) "Вітаємо" else "Вітаємо, $name"

    override val addDevice = "Додати пристрій"
    override val connectedNow = "Підключено"
    override val deviceOffline = "Офлайн"
    override val deviceOfflineHint = "Не на зв'язку з телефоном"
    // Picks the noun form from the last one and two digits. 1, 21 and 101 take the first form, but
    // 11 does not. 2–4, 22 and 34 take the second, but 12–14 do not. Everything else, including 0
    // and 5–20, takes the third. A negative count leaves a negative remainder, so it falls to the
    // third form.
    override fun devicesConnected(count: Int): String = when {
        count % 10 == 1 && count % 100 != 11 -> "$count пристрій"
        count % 10 in 2..4 && count % 100 !in 12..14 -> "$count пристрої"
        else -> "$count пристроїв"
    }

    override val emptyTitle = "Підключіть перший пристрій"
    override val emptySubtitle =
        "Зберіть свою екосистему Gelius і керуйте всією технікою в одному застосунку"
    override val featureQuickConnect = "Швидке підключення"
    override val featurePersonal = "Персональні налаштування"

    override val devicesHeadline = "Ваші пристрої"

    override val accountTitle = "Акаунт"
    override val phoneVerified = "Номер підтверджено"
    override val phoneNotVerified = "Номер не підтверджено"
    override val emailLabel = "E-mail"
    override val phoneLabel = "Телефон"
    override val signOut = "Вийти з акаунта"
    override val versionLabel = "Версія"
    override val loadingAccount = "Завантажуємо акаунт…"
}
