package dev.landarex.core.licence

import java.time.Instant

/**
 * The **VIN-search diagnostic**: a short list of what the VIN search
 * tried, what each source answered, and what it settled on.
 *
 * Redaction here is **strict**:
 *  - runs of 17 or more VIN-alphabet characters, plain or spaced/dashed,
 *    are masked with [MARK],
 *  - each field is stripped of control characters and truncated before
 *    masking.
 */
data class VinSearchReport(
    val trigger: VinSearchTrigger,
    val atMillis: Long,
    val rows: List<Row>,
    val notes: List<String>,
) {
    sealed interface Row {
        val source: String

        /** A source that was not asked, and why. */
        data class NotAsked(override val source: String, val why: String) : Row

        /** Not tried, because an earlier source gave the VIN. */
        data class NotTried(override val source: String) : Row

        /** A source that answered no. */
        data class Silent(override val source: String) : Row

        /**
         * A source that answered. [verdict] is what was judged of the
         * answer; [via] names where the value came from, when known.
         * [taken] marks the value the search returned; [disagrees] a
         * candidate that disagrees and was not acted on.
         */
        data class Tried(
            override val source: String,
            val verdict: VinVerdict,
            val via: String? = null,
            val taken: Boolean = false,
            val disagrees: Boolean = false,
        ) : Row
    }

    /** Some tried row's value was taken. */
    val found: Boolean get() = rows.any { it is Row.Tried && it.taken }

    /** Some tried row disagrees and was not acted on. */
    val disagreed: Boolean get() = rows.any { it is Row.Tried && it.disagrees }

    /**
     * The bounded text form: a header line, one line per row (up to
     * [MAX_ROWS]) and one per note (up to [MAX_NOTES]), with every field
     * redacted and the whole text masked once more at the end.
     */
    fun render(): String {
        // A taken value outranks a disagreeing one, so a report with both says "a VIN was read".
        val result = if (found) "a VIN was read" else if (disagreed) "only a VIN that disagrees with the licence's, not acted on" else "nothing found"
        // The closing strictRedact pass also masks plain runs in text that never went through
        // redact, such as trigger.words in the header.
        return buildString {
            append("vin search (L-16): ").append(
                Instant.ofEpochMilli(atMillis),
            ).append(", because ").append(trigger.words).append(" -> ").append(
                result,
            ).append('\n')
            rows.take(MAX_ROWS).forEach { row ->
                append("  ").append(redact(row.source)).append(": ")
                // Row is sealed, so this when must name every kind; a new kind will not compile
                // until it is rendered here.
                when (row) {
                    is Row.NotAsked -> append("not asked: ").append(
                        redact(row.why),
                    )

                    is Row.NotTried -> append("not tried (an earlier source gave the VIN)")
                    is Row.Silent -> append("answered no")
                    is Row.Tried -> {
                        // EMPTY prints "answered no" and skips the syntax and check-digit parts;
                        // CHECK_DIGIT_FAILS prints syntax yes, check digit no.
                        append("answered ").append(yes(row.verdict != VinVerdict.EMPTY))
                        if (row.verdict != VinVerdict.EMPTY) {
                            append(", syntax ")
                                .append(yes(row.verdict == VinVerdict.VALID || row.verdict == VinVerdict.CHECK_DIGIT_FAILS))
                            append(", check digit ").append(yes(row.verdict == VinVerdict.VALID))
                        }
                        row.via?.let { append(" (via ").append(redact(it)).append(')') }
                        if (row.taken) append(" <- taken")
                        if (row.disagrees) {
                            append("; ").append(kindOf(row.source)).append(" disagrees, not acted on")
                        }
                    }
                }
                append('\n')
            }
            // With 65 rows, 60 are printed, followed by "... 5 more source(s)".
            if (rows.size > MAX_ROWS) append("  ... ").append(
                rows.size - MAX_ROWS,
            ).append(" more source(s)\n")
            // Notes past MAX_NOTES are dropped, with no count line.
            notes.take(MAX_NOTES).forEach { note ->
                append("  note: ").append(redact(note)).append('\n')
            }
        }.let(::strictRedact)
    }

    /**
     * Only the prefix picks the word: "prop:x" gives "property", and anything unprefixed gives
     * "source".
     */
    private fun kindOf(source: String): String = when {
        source.startsWith("prop:") -> "property"
        source.startsWith("setting:") -> "setting"
        else -> "source"
    }

    private fun yes(b: Boolean) = if (b) "yes" else "no"

    companion object {
        /** The mask written over VIN-shaped runs. Never a real VIN. */
        const val MARK = "<vin?>"
        const val MAX_ROWS = 60

        /** The cap on the stored report's length, in characters. */
        const val MAX_STORED_CHARS = 16 * 1024

        const val MAX_NOTES = 60
        /**
         * Fields are truncated before masking, and MARK is shorter than any 17-character run it
         * replaces, so a redacted field never exceeds 200 characters.
         */
        private const val MAX_FIELD = 200

        // Runs of 17 or more VIN-alphabet characters, case-insensitive.
        val STRICT_VIN_LIKE = Regex("(?i)[A-HJ-NPR-Z0-9]{17,}")

        // The same runs, with single spaces or dashes between characters.
        private val SPACED_VIN_LIKE = Regex("[A-HJ-NPR-Z0-9](?:[ \\-]?[A-HJ-NPR-Z0-9]){16,}")

        /**
         * Strict cleaning for a report field: strip control characters
         * (below 0x20, and DEL), truncate to [MAX_FIELD] characters, then
         * mask anything that looks like a VIN (including spaced shapes).
         */
        fun redact(text: String) = text.filterNot { it.code < 0x20 || it.code == 0x7F }.take(MAX_FIELD)
            .replace(SPACED_VIN_LIKE, MARK)
            .replace(STRICT_VIN_LIKE, MARK)

        /** The plain-run mask alone, applied to the whole rendered report. */
        private fun strictRedact(s: String) = STRICT_VIN_LIKE.replace(s, MARK)
    }
}
