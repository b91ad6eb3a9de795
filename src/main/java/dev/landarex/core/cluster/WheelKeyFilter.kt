package dev.landarex.core.cluster

/**
 * The state machine behind the wheel key filter.
 *
 * Pure by construction: it sees a key code, a direction and a mode, and answers one of
 * the [KeyDecision]s. It imports nothing from `android.*`, so it can be exercised on the
 * plain JVM.
 */
class WheelKeyFilter {
    /**
     * KeyDown codes of wheel events that were swallowed, waiting for their matching KeyUp
     * so that that is swallowed too.
     */
    private val swallowedDowns = HashSet<Int>()

    // Every entry point runs synchronized on this.
    private val lock = Any()

    /** Decides what to do with one key event as it passes. */
    fun onKey(keyCode: Int, isDown: Boolean, mode: KeyFilterMode, toggleKey: Int?): KeyDecision =
        synchronized(lock) {
            // KeyUp ignores the mode, so a down swallowed while learning still has its up
            // swallowed after the mode changes. Being a set, two swallowed downs of one code leave
            // one entry, so only the first up is swallowed.
            if (!isDown) {
                // A KeyUp is swallowed only if its KeyDown was. The check is keyed by code,
                // so a repeat press of an in-flight code is matched by code, not by identity.
                if (swallowedDowns.remove(keyCode)) KeyDecision.CONSUME else KeyDecision.PASS
            } else {
                when (mode) {
                    KeyFilterMode.LEARNING -> {
                        // A refused key is still swallowed, and its KeyUp with it, so its
                        // key-up is not leaked on its own.
                        swallowedDowns.add(keyCode)
                        if (WheelKeys.INSTANCE.isRefused(keyCode)) KeyDecision.CONSUME_AND_REFUSE
                        else KeyDecision.CONSUME_AND_LEARN
                    }
                    KeyFilterMode.ARMED -> {
                        // Only the toggle key is swallowed while armed, and never a refused one.
                        if (toggleKey != null && keyCode == toggleKey && !WheelKeys.INSTANCE.isRefused(keyCode)) {
                            // Recorded so the toggle's KeyUp is swallowed too and never reaches
                            // the system on its own.
                            swallowedDowns.add(keyCode)
                            KeyDecision.CONSUME_AND_TOGGLE
                        } else {
                            KeyDecision.PASS
                        }
                    }
                    // Kept PASS so an inert filter never swallows the wheel.
                    KeyFilterMode.INERT -> KeyDecision.PASS
                }
            }
        }

    /** Drops all per-session state (the unmatched-down memory). */
    fun reset() = synchronized(lock) {
        // After this, a KeyUp whose KeyDown was swallowed earlier passes through.
        swallowedDowns.clear()
    }
}
