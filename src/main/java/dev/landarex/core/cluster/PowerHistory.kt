package dev.landarex.core.cluster

/**
 * The rolling power history behind the power sparkline.
 *
 * A fixed ring of [SAMPLES] slots [STEP_MS] apart — about one minute — whose
 * oldest-first view is [samples].
 */
class PowerHistory(
    private val stepMs: Long = STEP_MS,
    private val size: Int = SAMPLES,
) {
    /** Powers normalized with [tenth] at the write boundary — see [offer]. */
    private val ring = arrayOfNulls<Double>(size)
    /**
     * Next slot to write; once the ring has wrapped it is also the oldest slot, where samples()
     * starts.
     */
    private var head = 0
    private var lastSlot: Long? = null
    private var lastOfferAt: Long? = null

    private fun push(v: Double?) {
        ring[head] = v
        head = (head + 1) % size
    }

    /**
     * Record one power reading. `null`, infinite and NaN inputs are stored as a
     * null gap; other values are normalized with [tenth].
     *
     * [now] is floored into a [stepMs] slot. A reading older than the newest
     * slot is dropped. Within the same slot a value only fills the newest slot
     * if it is still empty. A jump forward pushes one slot per step (at most
     * [size]): if the previous offer came within [MAX_GAP_STEPS] steps the
     * skipped slots are hold-filled with the value, otherwise they are left
     * null and only the newest slot gets the value.
     */
    @Synchronized
    fun offer(now: Long, kw: Double?) {
        val v = kw?.takeIf { it.isFinite() }?.let(::tenth)
        // floorDiv also floors negative times; with 500 ms steps, now = 1_250 lands in slot 2.
        val slot = Math.floorDiv(now, stepMs)
        val prev = lastSlot
        val prevAt = lastOfferAt
        // A stale reading leaves lastOfferAt untouched as well.
        if (prev != null && slot < prev) return
        lastOfferAt = now
        if (prev == null) {
            lastSlot = slot
            push(v)
            return
        }
        val skip = slot - prev
        when {
            // Adding size keeps the index non-negative: head 0 reads the last array slot.
            skip <= 0L -> if (v != null && ring[(head - 1 + size) % size] == null) {
                // A real value fills an empty newest slot; a stored value is never replaced.
                ring[(head - 1 + size) % size] = v
            }
            else -> {
                // A gap beyond the back-fill cap is not hold-filled.
                val deathGap = prevAt == null || now - prevAt > MAX_GAP_STEPS * stepMs
                val out = skip.coerceAtMost(size.toLong()).toInt() // a longer cut rotates the window out anyway
                // The newest slot always receives v, even after a gap.
                for (j in 1..out) push(if (j == out || !deathGap) v else null)
                lastSlot = slot
            }
        }
    }

    /** Oldest → newest. */
    @Synchronized
    fun samples(): List<Double?> = List(size) { i -> ring[(head + i) % size] }

    companion object {
        const val SAMPLES = 120

        /** Length of one slot. */
        const val STEP_MS = 500L

        /** Largest gap between offers, in steps, that is still hold-filled. */
        private const val MAX_GAP_STEPS = 2

        /** [SAMPLES] empty slots. */
        val EMPTY: List<Double?> = List(SAMPLES) { null }
    }
}
