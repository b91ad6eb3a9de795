package dev.landarex.core.capability

import dev.landarex.core.absence.FamilyAbsence
import dev.landarex.core.absence.FamilySignature

/**
 * Сводка проб требований, доказательств по семействам и отпечатков
 * прошивки и сборки приложения на момент обследования.
 */
public data class CapabilityReport(
    val probes: Map<Requirement, Probe> = emptyMap(),
    val families: Map<Requirement, FamilyEvidence> = emptyMap(),
    val firmwareFingerprint: String = "",
    val appBuildIdentity: String = "",
    val surveyedAtMillis: Long = 0L,
) {
    /**
     * Доказательная база семейства; для семейств, к которым не обращались,
     * это пустая сводка.
     */
    public fun evidenceFor(requirement: Requirement): FamilyEvidence =
        families[requirement] ?: FamilyEvidence()

    /**
     * Учесть очередную сигнатуру семейства после пробы.
     *
     * @throws IllegalArgumentException для требования, которое не является
     *   параметром семейства (R-K7).
     */
    public fun observing(
        requirement: Requirement,
        signature: FamilySignature,
        atMillis: Long,
    ): CapabilityReport {
        // Only provisional requirements accumulate evidence; any other requirement throws
        // IllegalArgumentException.
        require(requirement.isProvisional) {
            "${requirement.name} is not a parameter family; it settles at once (R-K7)"
        }
        // A family never observed starts from an empty FamilyEvidence, so its first observation
        // records a count of 1.
        val current = evidenceFor(requirement)
        // lastHealthyAtMillis moves only on a HEALTHY signature; any other signature keeps the
        // earlier timestamp.
        val updated = FamilyEvidence(
            verdict = FamilyAbsence.observe(current.verdict, signature, atMillis),
            lastHealthyAtMillis = if (signature == FamilySignature.HEALTHY) atMillis
                else current.lastHealthyAtMillis,
            observations = current.observations + 1,
        )
        if (updated == current) return this
        // Returns a new report with this family replaced and the receiver unchanged.
        return copy(families = families + (requirement to updated))
    }
}
