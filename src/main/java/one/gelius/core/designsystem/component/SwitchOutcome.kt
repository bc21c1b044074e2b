package one.gelius.core.designsystem.component

/**
 * Outcome of a switch attempt.
 */
enum class SwitchOutcome {
    /**
     * Set while a switch is still in progress; DONE and FAILED are the end states.
     */
    APPLYING,
    DONE,
    FAILED,
}
