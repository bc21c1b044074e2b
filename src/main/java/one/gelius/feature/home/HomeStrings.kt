/*
 * Collects every text the Home feature shows in one interface, with an English and a Ukrainian
 * implementation held as internal singletons. Fixed labels are properties, and text that depends
 * on a number or date comes from methods. The count captions return only the word form and leave
 * the number to the caller. validUntil, subscriptionEnds and warrantyLeftCaption put their
 * argument into the phrase. The Ukrainian set picks forms through pluralUk, while the English set
 * only tests for exactly one or returns a fixed word.
 */
package one.gelius.feature.home

/**
 * User-facing Home strings.
 */
interface HomeStrings {
    val newsTitle: String
    val widgetBonuses: String
    val widgetPromoCodes: String
    val widgetWarranty: String
    val widgetSubscriptions: String
    /**
     * Both sets use the same ellipsis and dash for these two values, so they read the same in
     * either language.
     */
    val loadingValue: String
    val unavailableValue: String
    val noneValue: String
    val warrantyAllDone: String
    val back: String
    val copy: String
    val copied: String
    val noExpiry: String
    val promoEmpty: String
    val subscriptionsEmpty: String
    val subscriptionActive: String
    val subscriptionInactive: String
    val bonusBalanceLabel: String
    val bonusExplanation: String
    val loadFailed: String

    // Captions return only the word form matching the count.
    fun bonusCaption(balance: Int): String

    fun promoCaption(count: Int): String

    fun subscriptionCaption(active: Int): String

    fun warrantyCaption(waiting: Int): String

    /**
     * days is nullable. Both sets treat null, zero and negative values alike and fall back to a
     * generic word without a number.
     */
    fun warrantyLeftCaption(days: Int?): String

    /**
     * Takes a date that is already formatted, such as the output of formatDate, and wraps it in a
     * phrase.
     */
    fun validUntil(date: String): String

    fun subscriptionEnds(date: String): String
}

/**
 * The English set has no plural rules beyond a singular for exactly one, and its promo and
 * subscription captions never vary.
 */
internal val defaultHomeStrings: HomeStrings =
    object : HomeStrings {
        override val newsTitle = "Gelius news"
        override val widgetBonuses = "My bonuses"
        override val widgetPromoCodes = "My promo codes"
        override val widgetWarranty = "Activate warranty"
        override val widgetSubscriptions = "My subscriptions"
        override val loadingValue = "…"
        override val unavailableValue = "—"
        override val noneValue = "None"
        override val warrantyAllDone = "Active"
        override val back = "Back"
        override val copy = "Copy"
        override val copied = "Copied"
        override val noExpiry = "no expiry"
        override val promoEmpty = "No promo codes yet. They will appear here when the brand sends you an offer."
        override val subscriptionsEmpty = "You have no subscriptions yet."
        override val subscriptionActive = "Active"
        override val subscriptionInactive = "Not active"
        override val bonusBalanceLabel = "Your balance"
        override val bonusExplanation = "The number of bonus points on your account."
        override val loadFailed = "Could not load. Please try again later."

        // A balance of 1 gives bonus point; 0 and 2 give bonus points.
        override fun bonusCaption(balance: Int): String = if (balance == 1) "bonus point" else "bonus points"

        // The count is ignored, so the caption reads the same for any number.
        override fun promoCaption(count: Int): String = "active"

        override fun subscriptionCaption(active: Int): String = "active"

        override fun warrantyCaption(waiting: Int): String = if (waiting == 1) "device waiting" else "devices waiting"

        override fun warrantyLeftCaption(days: Int?): String {
            // 5 gives 5 days left; null or 0 gives warranty.
            return if (days != null && days > 0) "$days days left" else "warranty"
        }

        override fun validUntil(date: String): String = "valid until $date"

        override fun subscriptionEnds(date: String): String = "until $date"
    }

/**
 * The Ukrainian set passes one, few and many forms to pluralUk for every count caption, so a
 * balance of 1 gives бонус, 3 gives бонуси, and 11 or 25 give бонусів.
 */
internal val ukrainianHomeStrings: HomeStrings =
    object : HomeStrings {
        override val newsTitle = "Новини Gelius"
        override val widgetBonuses = "Мої бонуси"
        override val widgetPromoCodes = "Мої промокоди"
        override val widgetWarranty = "Активація гарантії"
        override val widgetSubscriptions = "Мої підписки"
        override val loadingValue = "…"
        override val unavailableValue = "—"
        override val noneValue = "Немає"
        override val warrantyAllDone = "Активна"
        override val back = "Назад"
        override val copy = "Копіювати"
        override val copied = "Скопійовано"
        override val noExpiry = "без обмеження за строком"
        override val promoEmpty = "Промокодів поки немає. Вони з’являться тут, щойно бренд надішле вам пропозицію."
        override val subscriptionsEmpty = "У вас поки немає підписок."
        override val subscriptionActive = "Активна"
        override val subscriptionInactive = "Не активна"
        override val bonusBalanceLabel = "Ваш баланс"
        override val bonusExplanation = "Кількість бонусних балів на вашому акаунті."
        override val loadFailed = "Не вдалося завантажити. Спробуйте пізніше."

        override fun bonusCaption(balance: Int): String = pluralUk(balance, "бонус", "бонуси", "бонусів")

        override fun promoCaption(count: Int): String = pluralUk(count, "активний", "активні", "активних")

        // Same pluralUk path: 22 active subscriptions give активні and 15 give активних.
        override fun subscriptionCaption(active: Int): String = pluralUk(active, "активна", "активні", "активних")

        override fun warrantyCaption(waiting: Int): String {
            // Each form carries its own verb agreement, so 4 gives пристрої чекають and 5 gives
            // пристроїв чекають.
            return pluralUk(waiting, "пристрій чекає", "пристрої чекають", "пристроїв чекають")
        }

        override fun warrantyLeftCaption(days: Int?): String {
            // Uses an abbreviated day count, so 7 gives ще 7 дн.; null or a non-positive value
            // gives гарантія.
            return if (days != null && days > 0) "ще $days дн." else "гарантія"
        }

        override fun validUntil(date: String): String = "діє до $date"

        override fun subscriptionEnds(date: String): String = "до $date"
    }
