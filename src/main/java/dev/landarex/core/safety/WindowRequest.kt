package dev.landarex.core.safety

/**
 * A window command: which set, and how far to open it.
 */
data class WindowRequest(
    val set: WindowSet,
    val amount: WindowAmount,
) {
    /**
     * The gate sees the requested percent, not the value WindowDirection.target maps it to.
     */
    val requestedOpening: Int get() = amount.opening

    /** The speed-gate subject for a window-position write of the requested opening. */
    val subject: GateSubject
        get() = SpeedGate.subjectOf(CommandFamily.WINDOW_POSITION, requestedOpening)
}
