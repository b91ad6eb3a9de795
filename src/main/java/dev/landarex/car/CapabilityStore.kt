/*
 * Persists a CapabilityReport in a private SharedPreferences file. Each Requirement gets one
 * string entry for its probe and one for its family evidence, alongside the firmware, build and
 * survey-time fields. Reading walks every Requirement and decodes whatever is stored, skipping
 * malformed records, so damaged data yields a smaller report rather than an exception. Writing
 * clears the file first, so no stale entries survive.
 */
package dev.landarex.car

import android.content.Context
import android.content.SharedPreferences
import dev.landarex.core.absence.AbsenceVerdict
import dev.landarex.core.capability.CapabilityReport
import dev.landarex.core.capability.FamilyEvidence
import dev.landarex.core.capability.Finding
import dev.landarex.core.capability.Probe
import dev.landarex.core.capability.Requirement

/** Persisted [CapabilityReport]. */
class CapabilityStore(context: Context) {

    private val prefs = context.getSharedPreferences("landarex.capability", Context.MODE_PRIVATE)

    var report: CapabilityReport
        get() {
        // Builds a fresh report on each access; missing scalar keys fall back to empty strings and
        // a zero survey time.
        val probes = HashMap<Requirement, Probe>()
        val families = HashMap<Requirement, FamilyEvidence>()
        for (req in Requirement.entries) {
            prefs.getString(probeKey(req), null)?.decodeProbe(req)?.let { probes[req] = it }
            prefs.getString(familyKey(req), null)?.decodeFamily()?.let { families[req] = it }
        }
        return CapabilityReport(
            probes,
            families,
            firmwareFingerprint = prefs.getString(KEY_FIRMWARE, "") ?: "",
            appBuildIdentity = prefs.getString(KEY_APP_BUILD, "") ?: "",
            surveyedAtMillis = prefs.getLong(KEY_SURVEYED_AT, 0L),
        )
    }

    /** Replaces the whole record. */
        set(value) {
        // Clearing in the same editor makes the write a full replacement; apply() commits
        // asynchronously.
        val editor = prefs.edit().clear()
        editor.putString(KEY_FIRMWARE, value.firmwareFingerprint)
        editor.putString(KEY_APP_BUILD, value.appBuildIdentity)
        editor.putLong(KEY_SURVEYED_AT, value.surveyedAtMillis)
        for ((req, probe) in value.probes) editor.putString(probeKey(req), probe.encodeProbe())
        for ((req, evidence) in value.families) editor.putString(familyKey(req), evidence.encodeFamily())
        editor.apply()
    }

    /**
     * After this, reads return a report with no probes or families.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * Keys use the enum name, so renaming a Requirement entry orphans its stored data.
     */
    private fun probeKey(req: Requirement) = "probe.${req.name}"

    private fun familyKey(req: Requirement) = "family.${req.name}"

    private fun FamilyEvidence.encodeFamily(): String {
        // Present has no timestamp and stores 0; Candidate stores first-seen time, Absent its
        // confirmation time.
        val (kind, epoch) = when (val v = verdict) {
            is AbsenceVerdict.Present -> PRESENT to 0L
            is AbsenceVerdict.Candidate -> CANDIDATE to v.firstSeenMillis
            is AbsenceVerdict.Absent -> ABSENT to v.confirmedAtMillis
        }
        // A null lastHealthyAtMillis is written as -1 and read back as null. Example: Candidate
        // first seen at 1000, never healthy, 3 observations gives candidate, 1000, -1, 3 joined by
        // SEP.
        return listOf(kind, epoch.toString(), (lastHealthyAtMillis ?: -1L).toString(), observations.toString())
            .joinToString(SEP)
    }

    private fun String.decodeFamily(): FamilyEvidence? {
        val parts = split(SEP)
        // A short record or a non-numeric epoch rejects the entry, while a bad observation count
        // only falls back to 0.
        if (parts.size < 4) return null
        val epoch = parts[1].toLongOrNull() ?: return null
        val verdict = when (parts[0]) {
            PRESENT -> AbsenceVerdict.Present
            CANDIDATE -> AbsenceVerdict.Candidate(epoch)
            ABSENT -> AbsenceVerdict.Absent(epoch)
            // Unknown verdict kind: drop the record.
            else -> return null
        }
        return FamilyEvidence(
            verdict = verdict,
            lastHealthyAtMillis = parts[2].toLongOrNull()?.takeIf { it >= 0 },
            observations = parts[3].toIntOrNull() ?: 0,
        )
    }

    /**
     * The requirement isn't encoded; the key carries it, and decodeProbe receives it back.
     */
    private fun Probe.encodeProbe(): String = "${finding.name}$SEP$detail"

    private fun String.decodeProbe(req: Requirement): Probe? {
        val parts = split(SEP)
        // Matches a Finding by exact enum name; a missing detail field becomes an empty string.
        val found = Finding.entries.firstOrNull { it.name == parts.firstOrNull() } ?: return null
        // Records the Probe constructor rejects are dropped.
        return try {
            Probe(req, found, parts.getOrElse(1) { "" })
        } catch (e: Throwable) {
            null
        }
    }

    private companion object {
        // Unit separator between fields.
        private const val SEP = "\u001F"
        /**
         * Changing these tags makes existing stored records decode to null.
         */
        private const val PRESENT = "present"
        private const val CANDIDATE = "candidate"
        private const val ABSENT = "absent"
        private const val KEY_FIRMWARE = "firmware"
        private const val KEY_APP_BUILD = "appBuild"
        private const val KEY_SURVEYED_AT = "surveyedAt"
    }
}
