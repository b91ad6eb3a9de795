/*
 * Holds a snapshot of the remote-control loop's state and recent commands, and render turns it
 * into plain text lines for the diagnostics dump without changing anything.
 */
package dev.landarex.core.remote

/**
 * The `remote` section of the diagnostics dump.
 */
internal data class RemoteDump(
    val featureIncluded: Boolean,
    val running: Boolean,
    val notRunningBecause: String?,
    val sentry: SentryReading.State,
    val lastPoll: String?,
    val dedupeCount: Int,
    val entries: List<RemoteJournalEntry>,
) {
    fun render(): String = buildString {
        appendLine("== Remote control (spec 18) ==")
        appendLine("remote feature: ${if (featureIncluded) "included" else "not in this licence"}")
        append("loop: ${if (running) "running" else "not running"}")
        // The reason goes on the same line as the loop state, for example "loop: not running
        // (reason)", and only when one is set.
        if (notRunningBecause != null) append(" ($notRunningBecause)")
        appendLine()
        appendLine("sentry: ${sentry.name.lowercase()}")
        // A missing poll time prints "-".
        appendLine("last poll: ${lastPoll ?: "-"}")
        appendLine("commands run this process (deduped): $dedupeCount")
        if (entries.isEmpty()) {
            appendLine("no commands this process")
        } else {
            appendLine("recent commands:")
            // Entries print in list order, each indented two spaces.
            entries.forEach { appendLine("  ${it.toLine()}") }
        }
    }
}
