/*
 * Turns a SupportRepository into a plain function that returns a Long.
 */
package one.gelius.app

import one.gelius.feature.support.SupportRepository

/** Часы для тикетов ([SupportRepository.now]). */
internal class SupportNowFirst(
    private val receiver: SupportRepository,
) : () -> Long {
    /**
     * Every call goes to the repository again, and nothing is cached.
     */
    override fun invoke(): Long = receiver.now()
}
