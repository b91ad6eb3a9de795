package dev.landarex.core.poll

/**
 * Pure chooser for "what value does an acting component use".
 *
 * Precedence:
 *  1. **Poll**: a fresh value from the warm store.
 *  2. **Read-now**: a fresh read gathered by the component itself.
 *  3. **Unknown**: stale or absent. Never silently assume zero / false / off.
 */
object ActingRead {

    /**
     * Build the diagnosable picture for one acting component in one pass.
     */
    fun described(
        state: VehicleState,
        names: List<String>,
        nowMillis: Long,
        fresh: Map<String, Double?>,
        freshWithinMillis: Long = 15_000L,
    ): Map<String, ActingValue> = names.associateWith { name ->
        val aged = state.valueForStating(name, nowMillis)       // age of whatever we know
        // Null here means the warm store has no value usable for acting, and only then is the
        // read-now map consulted.
        val pollValue = state.valueForActing(name, nowMillis, freshWithinMillis)
        when {
            // Poll wins over a read-now value, so the value matches what values() returns for the
            // same inputs.
            pollValue != null ->
                ActingValue(pollValue, ActingSource.POLL, aged?.ageMillis)
            // A null entry in fresh counts the same as a missing key.
            fresh[name] != null ->
                ActingValue(fresh[name], ActingSource.READ_NOW, aged?.ageMillis)
            // Something was known but is unusable for acting: report its age, never the old value.
            aged != null ->
                ActingValue(null, ActingSource.UNKNOWN_STALE, aged.ageMillis)
            else ->
                ActingValue(null, ActingSource.UNKNOWN_ABSENT, null)
        }
    }

    /**
     * Which of [names] are unresolved in the warm store and so need a discrete
     * read before the component evaluates.
     */
    fun needed(
        state: VehicleState,
        names: List<String>,
        nowMillis: Long,
        freshWithinMillis: Long = 15_000L,
    ): List<String> = names.filter { name ->
        state.valueForActing(name, nowMillis, freshWithinMillis) == null
    }

    /**
     * The acting map: fresh (< [freshWithinMillis]) signals from the warm store,
     * with gaps filled from what a consumer fetched live. Absent = unknown, so no
     * rule can divide by, or compare against, a value it does not have.
     */
    fun values(
        state: VehicleState,
        names: List<String>,
        nowMillis: Long,
        fresh: Map<String, Double?>,
        freshWithinMillis: Long = 15_000L,
    ): Map<String, Double?> = names.associateWith { name ->
        state.valueForActing(name, nowMillis, freshWithinMillis) ?: fresh[name]
    }
}
