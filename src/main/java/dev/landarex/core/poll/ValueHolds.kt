package dev.landarex.core.poll

import dev.landarex.core.param.ParamDef

/**
 * Holds the last REAL reading of the holdable values across the cycles where the car rejects them.
 *
 * A value is held only if it has been real at least once since the last [reset]. A cold start
 * never shows a value that never reported: it stays rejected. Held values are marked in
 * [VehicleSnapshot.held], and [VehicleState.ageMillis] tells how old the reading is.
 */
class ValueHolds(holdable: Collection<ParamDef>) {
    /**
     * Only parameters flagged holdLastRealValue are ever held; all others pass through unchanged.
     */
    private val names = holdable.filter { it.holdLastRealValue }.map { it.name }.toSet()
    private val last = HashMap<String, Double>()

    /** Bumps each time the odometer starts being held after a cycle where it was not. */
    private var odometerEpoch = 0L
    private var odometerWasHeld = false

    /** Apply holds. Values already present are remembered; rejections with a memory are filled. */
    fun apply(fresh: VehicleSnapshot): VehicleSnapshot {
        // With nothing holdable the input snapshot is returned as is, including its held set and
        // epoch.
        if (names.isEmpty()) return fresh
        // Copies, so the incoming snapshot is never modified.
        val values = LinkedHashMap(fresh.values)
        val rejected = LinkedHashMap(fresh.rejected)
        val held = LinkedHashSet<String>()
        var odometerHeld = false
        for (name in names) {
            val real = values[name]
            if (real != null) {
                last[name] = real
                continue
            }
            // A name in neither map stays absent; only an explicit rejection is filled.
            if (name !in rejected) continue          // the car spoke and did not mention it
            // Until a real value has been seen since reset, the rejection stands.
            val remembered = last[name] ?: continue // nothing to show yet
            values[name] = remembered
            // A held name moves out of rejected, so a name is never in both maps.
            rejected.remove(name)
            held += name
            if (name == "odometer") odometerHeld = true
        }
        // The epoch bumps only when a hold starts. Held, held, not held, held gives bumps on the
        // first and fourth cycles.
        if (odometerHeld && !odometerWasHeld) odometerEpoch++
        odometerWasHeld = odometerHeld
        return fresh.copy(
            values = values,
            rejected = rejected,
            held = held,
            odometerEpoch = odometerEpoch,
        )
    }

    /** Forget every remembered value. [odometerEpoch] survives. */
    fun reset() {
        last.clear()
    }

    val heldParameterNames: Set<String> get() = names
}
