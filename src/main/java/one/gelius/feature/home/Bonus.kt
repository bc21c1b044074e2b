package one.gelius.feature.home

/** Бонусный баланс кошелька. */
data class Bonus(
    val balance: Int,
)
