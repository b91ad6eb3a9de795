package dev.landarex.core.capability

/**
 * The outcome of looking at one route.
 *
 * A [Finding.ABSENT] finding is rejected for any [Requirement] that may not be found absent, rather
 * than quietly downgraded.
 */
data class Probe(
    val requirement: Requirement,
    val finding: Finding,
    val detail: String,
) {
    init {
        // Only ABSENT is checked, so every other finding is accepted for any requirement;
        // isProvisional only picks the message.
        require(requirement.mayBeFoundAbsent || finding != Finding.ABSENT) {
            if (requirement.isProvisional) {
                "${requirement.name} is a parameter family: only FamilyAbsence may settle it as absent (spec 07 R-K5)"
            } else {
                "${requirement.name} is read on the car's own bus: a read of it is positive evidence only and may never switch a feature off (spec 07 s4, R-K2)"
            }
        }
    }

    /**
     * Finding names are lowercased, so ABSENT prints as absent.
     */
    fun toLine(): String = "${requirement.name}: ${finding.name.lowercase()} (looked for ${requirement.looksFor.joinToString(", ")}) -- $detail"
}
