/*
 * Lists the three dialog states; a CLOSED dialog accepts no new messages.
 */
package one.gelius.feature.support

public enum class TicketStatus { OPEN, ANSWERED, CLOSED }
