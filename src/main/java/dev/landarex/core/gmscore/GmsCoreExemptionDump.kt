/*
 * Builds the plain-text dump section for the latest battery-exemption check: a header, the last
 * check time and its trigger, an optional waiting line, one line per listed package, and the most
 * recent problem. Packages are walked in the order of GmsCoreExemption.PACKAGES and looked up in
 * records, so a record for an unlisted package is never printed. Times come out as ISO-8601 UTC
 * instants via Instant.toString.
 */
package dev.landarex.core.gmscore

import java.time.Instant

/**
 * Rendering of the last check, for the dump.
 * A package without a record was never decided since the process started -- the dump says so
 * instead of implying a check that never ran.
 */
data class GmsCoreExemptionDump(
    val lastCheckMillis: Long? = null,
    val lastTrigger: ExemptionTrigger? = null,
    val waiting: Boolean = false,
    val records: Map<String, ExemptionRecord> = emptyMap(),
    /** the most recent problem and when it happened */
    val problemAtMillis: Long? = null,
    val problem: String? = null,
) {
    private fun time(millis: Long): String = Instant.ofEpochMilli(millis).toString()

    private fun yesNo(value: Boolean): String = if (value) "yes" else "no"

    fun render(): String {
        val s = StringBuilder()
        s.append("== Battery exemption (GmsCore) (spec 23) ==\n")
        val last = lastCheckMillis
        if (last == null) {
            s.append("last check: none yet in this process")
        } else {
            s.append("last check: ").append(time(last)).append(" (")
                .append(
                    when (lastTrigger) {
                        ExemptionTrigger.CHANNEL_READY -> "privileged channel ready"
                        ExemptionTrigger.FOREGROUND -> "app opened"
                        // A known check time with no trigger prints a dash instead of a guessed
                        // cause.
                        null -> "-"
                    }
                ).append(')')
        }
        s.append('\n')
        if (waiting) s.append("state: waiting for the privileged channel\n")

        for (pkg in GmsCoreExemption.PACKAGES) {
            s.append(pkg).append(": ")
            val record = records[pkg]
            if (record == null) {
                s.append("not checked yet\n")
                continue
            }
            s.append("installed ").append(yesNo(record.installed))
            // Exempt state is printed only for installed packages, so a missing package shows just
            // "installed no".
            if (record.installed) {
                s.append(", exempt before ").append(yesNo(record.exemptBefore))
                // A waiting record has no outcome yet, so its after value is left out.
                if (record.action != ExemptionAction.WAITING) {
                    s.append(", after ").append(yesNo(record.exemptAfter))
                }
            }
            s.append("; ")
            when (record.action) {
                ExemptionAction.ADDED -> s.append("added")
                ExemptionAction.FAILED -> s.append("failed")
                ExemptionAction.NOTHING_TO_DO -> s.append("nothing to do")
                ExemptionAction.WAITING -> s.append("waiting for the privileged channel")
            }
            s.append(" at ").append(time(record.atMillis))
            // Failures always end with quoted evidence, and the quotes are empty when there is
            // none; for example threw=true with evidence "x" gives "; threw: 'x'".
            if (record.action == ExemptionAction.FAILED) {
                // a late answer is reported with the window that passed without one
                record.lateAfterMillis?.let { windowMillis ->
                    s.append(", no answer within ").append(windowMillis).append(" ms")
                }
                s.append(", not retried until the next start")
                s.append(if (record.threw) "; threw: '" else "; shell output: '")
                s.append(record.evidence ?: "").append('\'')
            } else {
                // Other actions show evidence in parentheses only when it is present.
                record.evidence?.let { s.append(" (").append(it).append(')') }
            }
            s.append('\n')
        }
        // The problem's time is added only when problemAtMillis is also set.
        problem?.let {
            s.append("last problem: ").append(it)
            problemAtMillis?.let { t -> s.append(" at ").append(time(t)) }
            s.append('\n')
        }
        return s.toString()
    }
}
