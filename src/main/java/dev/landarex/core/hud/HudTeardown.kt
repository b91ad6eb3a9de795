package dev.landarex.core.hud

/**
 * The teardown sequence as a value, so it is testable and so it cannot be reordered by a later
 * edit without breaking a test.
 */
object HudTeardown {

    /** The order [execute] runs in. No step is skipped when an earlier one fails. */
    val ORDER: List<TeardownStep> = listOf(
        TeardownStep.CLEAR_FRAME,
        TeardownStep.CLOSE_SERVICE,
        TeardownStep.RELEASE_BINDING,
    )

    /**
     * Run [step] for every step, independently. A throw in one step does not stop the rest.
     *
     * @return the steps that threw, with a one-line description each.
     */
    fun execute(step: (TeardownStep) -> Unit): Map<TeardownStep, String> {
        // LinkedHashMap keeps failures in ORDER, so the earliest failing step is listed first.
        val failures = LinkedHashMap<TeardownStep, String>()
        for (teardownStep in ORDER) {
            // runCatching catches every Throwable, Errors included, so each step still gets its
            // turn.
            runCatching { step(teardownStep) }.onFailure { t ->
                failures[teardownStep] = "${t.javaClass.simpleName}: ${t.message}"
            }
        }
        // An empty map means every step completed.
        return failures
    }
}
