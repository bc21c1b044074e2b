/*
 * Another adapter that turns a SupportRepository into a Long-returning function.
 */
package one.gelius.app

import one.gelius.feature.support.SupportRepository

/** Часы для тикетов ([SupportRepository.now]). */
internal class SupportNowSecond(
    private val receiver: SupportRepository,
) : () -> Long {
    /**
     * Every call goes to the repository again.
     */
    override fun invoke(): Long = receiver.now()
}
