package one.gelius.feature.devices

/**
 * Состояние строки гарантии — для UI.
 */
enum class WarrantyState {
    /** Гарантию ещё не активировали. */
    NOT_ACTIVATED,

    /** Гарантия активна. */
    ACTIVE,

    /** Гарантия истекла. */
    EXPIRED,

    /** Состояние гарантии неизвестно. */
    UNKNOWN,
}
