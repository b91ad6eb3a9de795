/*
 * Builds audit rows for car writes and turns each into one tab-separated text line. A pending row
 * is made before an outcome exists, and a settled row is made from the WriteReport afterwards. In
 * both cases the caller supplies the sequence and the time. For a Dispatched report, the row takes
 * device and fid from the report's address. For a Refused report, both stay null and toLine writes
 * them as "-".
 */
package dev.landarex.core.safety

import dev.landarex.core.car.WriteOutcome
import dev.landarex.core.text.wordings

/**
 * One row in the write audit trail, holding enough to reconstruct intent and outcome,
 * including the target and value.
 */
data class WriteAuditRecord(
    val sequence: Long,
    val atMillis: Long,
    val phase: Phase,
    val action: String,
    val device: Int?,
    val fid: Int?,
    val requestedValue: Int,
    val origin: CommandOrigin,
    val outcome: String,
    val detail: String?,
) {
    /**
     * pending() always sets PENDING and settled() always sets SETTLED; toLine writes the enum
     * name.
     */
    enum class Phase { PENDING, SETTLED }

    /** Serialised as a single tab-separated line; tabs and line breaks in action and detail become spaces. */
    fun toLine(): String = listOf(
        sequence.toString(),
        atMillis.toString(),
        phase.name,
        action.clean(),
        device?.toString() ?: "-",
        fid?.toString() ?: "-",
        requestedValue.toString(),
        origin.name,
        outcome,
        detail?.clean() ?: "-",
    ).joinToString("\t")

    /**
     * Replacing tab, CR and LF keeps each record on one line with ten fields, so "open\tfront"
     * becomes "open front".
     */
    private fun String.clean(): String =
        replace(Regex("[\\t\\r\\n]"), " ")

    companion object {
        // Outcome is the literal "pending" and detail is null, which toLine writes as "-".
        fun pending(
            sequence: Long,
            atMillis: Long,
            action: String,
            requestedValue: Int,
            origin: CommandOrigin,
            device: Int?,
            fid: Int?,
        ) = WriteAuditRecord(
            sequence = sequence,
            atMillis = atMillis,
            phase = Phase.PENDING,
            action = action,
            device = device,
            fid = fid,
            requestedValue = requestedValue,
            origin = origin,
            outcome = "pending",
            detail = null,
        )

        // Dispatched reports put status and verification in detail, while refusals put the reason
        // into the outcome as "refused:NAME".
        fun settled(
            sequence: Long,
            atMillis: Long,
            report: WriteReport,
            origin: CommandOrigin,
        ): WriteAuditRecord = when (report) {
            is WriteReport.Dispatched -> WriteAuditRecord(
                sequence = sequence,
                atMillis = atMillis,
                phase = Phase.SETTLED,
                action = report.action,
                device = report.address.device,
                fid = report.address.fid,
                requestedValue = report.value,
                origin = origin,
                outcome = report.outcome.outcomeLabel(report.verification),
                detail = "status=${report.status} verification=${report.verification.name}",
            )
            // A refusal records the wordings of its detail, joined by "+".
            is WriteReport.Refused -> WriteAuditRecord(
                sequence = sequence,
                atMillis = atMillis,
                phase = Phase.SETTLED,
                action = report.action,
                device = null,
                fid = null,
                requestedValue = report.value,
                origin = origin,
                outcome = "refused:${report.reason.name}",
                detail = report.detail.wordings().joinToString("+") { it.name },
            )
        }

        // Order matters here: CONTRADICTED is checked first, so a REAL write whose verification
        // was contradicted is logged as "contradicted", not "real". Any outcome not named here
        // falls through to "transient".
        private fun WriteOutcome.outcomeLabel(verification: Verification): String = when {
            verification == Verification.CONTRADICTED -> "contradicted"
            this == WriteOutcome.REAL -> "real"
            this == WriteOutcome.NO_OP -> "no-op"
            this == WriteOutcome.PERMANENTLY_DENIED -> "denied"
            else -> "transient"
        }
    }
}
