package dev.landarex.core.channel

import dev.landarex.core.car.WriteOutcome

/**
 * Chooses which channel to try for a write, per capability surface.
 *
 * The decision is a function of a small, immutable [ChannelRecord]; every transition returns a NEW
 * record, so nothing here mutates state. Persisting the record is the job of the caller.
 *
 * The rules it enforces:
 * 1. **OBSERVED, never assumed** — only a real write ([WriteOutcome.REAL]) records the winner.
 * 2. **One vocabulary** — speaks [WriteOutcome] and the typed [Channel].
 * 3. **Bounded probe** — unproven writes may be spent up to [PROBE_BUDGET]; after that, stop.
 */
object ChannelSelector {

    /** Max discovery writes spent on one surface. */
    const val PROBE_BUDGET = 3

    /**
     * Which channel to try next on this surface: the settled winner if proven, else PRIMARY on the
     * first touch and ALTERNATIVE once PRIMARY has already been tried.
     * [current] is the channel the just-finished step used; pass `null` to ask "how do I start".
     */
    fun channelToTry(record: ChannelRecord, current: Channel? = null): Channel = when {
        record.winner != null -> record.winner
        // Alternates rather than stopping: null starts on PRIMARY, PRIMARY moves to ALTERNATIVE,
        // and ALTERNATIVE returns to PRIMARY.
        current == Channel.PRIMARY -> Channel.ALTERNATIVE
        else -> Channel.PRIMARY
    }

    /**
     * Fold one [WriteOutcome] into the record for a write on [tried]. Non-definitive outcomes leave
     * the record unchanged. Records the winner only on [WriteOutcome.REAL]; NO_OP/DENIED spend a
     * probe, TRANSIENT does not.
     */
    fun onOutcome(record: ChannelRecord, tried: Channel, outcome: WriteOutcome): ChannelRecord {
        // Non-definitive outcomes return the same record before the branches below are reached.
        if (!outcome.isDefinitive) return record
        return when (outcome) {
            // probesSpent is left as it is; mayProbe is false anyway once a winner exists.
            WriteOutcome.REAL -> record.copy(winner = tried)
            // Nothing caps the count here; with PROBE_BUDGET 3, the third NO_OP or denial makes
            // mayProbe false.
            WriteOutcome.NO_OP, WriteOutcome.PERMANENTLY_DENIED ->
                record.copy(probesSpent = record.probesSpent + 1)
            WriteOutcome.TRANSIENT -> record
        }
    }

    /**
     * Whether an unverified surface may still probe: un-settled AND discovery budget left. A settled
     * record never needs to probe.
     */
    fun mayProbe(record: ChannelRecord): Boolean =
        record.winner == null && record.probesSpent < PROBE_BUDGET

    /**
     * Number of contradictions at which [downgradeOnContradiction] drops the winner; the probe count
     * is kept.
     */
    const val CONTRADICTIONS_TO_DOWNGRADE = 2

    fun downgradeOnContradiction(record: ChannelRecord, contradictions: Int): ChannelRecord =
        if (contradictions >= CONTRADICTIONS_TO_DOWNGRADE) {
            // probesSpent is kept, so a surface that already spent 3 probes cannot probe again
            // after losing its winner.
            record.copy(winner = null)
        } else {
            record
        }

    /** Clear the record for a surface. */
    fun clear(record: ChannelRecord): ChannelRecord = ChannelRecord(record.function)
}
