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
    /**
     * Defaults give shared text; an implementation may override them per language.
     */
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
     * Index is zero-based, so 0 of 3 shows "1/3"; callers pass the raw position.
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
