package dev.landarex.core.safety

/**
 * The namespace policy: which device namespaces are **never** written by ordinary commands.
 *
 * A command set must not write sensor or drivetrain-state FIDs, and must never touch the set
 * below unless an entry explicitly carries a carve-out justification.
 *
 * The rule is applied via [filter]: a forbidden entry is dropped from the catalog, together with
 * the reason it was refused.
 */
object NamespacePolicy {

    /**
     * A forbidden namespace: the device id is banned and this catalog may only carry it through the
     * explicit [WriteEntry.carveOutJustification] door. The value states the namespace's function
     * (it is not a justification).
     */
    val BANNED: Map<Int, String> = mapOf(
        0x03EE to "drive mode, work mode: drivetrain behaviour",
        0x03F3 to "gear: drivetrain",
        0x03F4 to "engine / motor: drivetrain",
        0x03F5 to "vehicle speed: drivetrain",
        0x03F6 to "BMS statistics: battery management",
        0x03F1 to "charging, gun state: battery management",
        0x03F8 to "tyre pressure: a sensor, not an actuator",
        0x03EF to "belt and cluster sensors: sensors",
        0x0408 to "door-lock state of truth: this is the state, not the command",
        0x03FF to "global vehicle power state: can power the car down",
        0x03EC to "light enums: firmware-protected; writing the wrong member has visible safety consequences",
    )

    /** A catalog entry the policy refuses, with a human-readable reason. */
    data class Violation(val entry: WriteEntry, val reason: String)

    /** The accepted remainder of a filtered catalog, plus the forbidden entries that were dropped. */
    data class FilterResult(val kept: List<WriteEntry>, val dropped: List<Violation>)

    /** Whether [device] is a banned namespace. */
    fun isBanned(device: Int): Boolean = device in BANNED

    /**
     * Every policy violation in [entries]. Validation-style rather than first-failure: all problems
     * are reported, not just the first one.
     *
     * Besides banned namespaces, also flags misleading carve-out justifications, duplicate action
     * names, addresses claimed by two entries, and blank action names.
     */
    fun violations(entries: Collection<WriteEntry>): List<Violation> {
        val out = ArrayList<Violation>()
        val actionSeen = HashMap<String, WriteEntry>()
        val addressSeen = HashMap<Pair<Int, Int>, WriteEntry>()
        for (e in entries) {
            val why = BANNED[e.device]
            // A banned device passes only when its carve-out justification is non-blank.
            if (why != null && e.carveOutJustification.isNullOrBlank()) {
                out += Violation(e, "device ${e.device} is a banned namespace ($why) and this entry carries no carve-out justification")
            }
            // The converse rule: a justification on a device that is not banned is itself a
            // violation.
            if (why == null && !e.carveOutJustification.isNullOrBlank()) {
                out += Violation(e, "device ${e.device} is not a banned namespace, so a carve-out justification is misleading and must be removed")
            }
            // put returns the previous holder, so the second and later entries with a name are
            // reported, and the map keeps the latest.
            actionSeen.put(e.action, e)?.let { out += Violation(e, "duplicate action name '${e.action}'") }
            val addr = e.device to e.fid
            // Here it is the earlier claimant, which the message names; the later entry carries
            // the violation.
            addressSeen.put(addr, e)?.let {
                out += Violation(e, "address ${addr.first}/${addr.second} is already claimed by '${it.action}'")
            }
            if (e.action.isBlank()) out += Violation(e, "blank action name")
        }
        return out
    }

    /** [entries] with the policy applied: the catalog that may ship, and one dropped violation per refused action. */
    fun filter(entries: Collection<WriteEntry>): FilterResult {
        val verdicts = violations(entries)
        // associateBy keeps the last violation per action, so an entry with several problems is
        // dropped with only one reason.
        val refused = verdicts.associateBy { it.entry.action }
        return FilterResult(
            kept = entries.filter { it.action !in refused },
            dropped = refused.values.toList(),
        )
    }
}
