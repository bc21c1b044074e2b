package one.gelius.feature.home

/** Состояние кошелька, по отдельной секции на каждый запрос. */
data class WalletState(
    val bonus: Section<Bonus> = Section.Loading,
    val promoCodes: Section<List<PromoCode>> = Section.Loading,
    val subscriptions: Section<List<Subscription>> = Section.Loading,
) {
    /** Число активных подписок; 0, пока данных нет. */
    val activeSubscriptions: Int
        get() = subscriptions.dataOrNull()?.count { it.active } ?: 0
}
