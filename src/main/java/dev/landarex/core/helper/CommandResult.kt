/*
 * Holds everything known about one finished or failed command run, and builds report-friendly
 * views of it on demand. None of the derived values are stored: `lines`, `firstLine`, `lastLine`
 * and `reportLine` are recomputed from `output` on every access. `succeeded` combines the exit
 * code, the timeout flag and the start failure, and `reportLine` depends on it. For example,
 * output "  \nError: denied\nok" with exit code 1 yields lines ["Error: denied", "ok"] and
 * reportLine "Error: denied". A run that timed out still counts as failed even if `exitCode` is 0,
 * so its report line is searched for a failure marker.
 */
package dev.landarex.core.helper

/**
 * The complete outcome of one command run. Pure data; every predicate and summary here is plain Kotlin.
 */
data class CommandResult(
    /** The exact argv that was sent. */
    val argv: List<String>,
    /** The command's exit code, or null when there is none; check [timedOut] / [startFailure]. */
    val exitCode: Int?,
    /** The command's output. */
    val output: String,
    /** True when the bound elapsed before the command exited. */
    val timedOut: Boolean,
    /** Non-null when the command never started: the reason it failed to start. */
    val startFailure: String?,
    /** How long the command ran. */
    val elapsedMillis: Long,
    /** The bound the run was held to. */
    val boundMillis: Long
) {
    /** [argv] rendered as one string (see [HelperCommands.render]). */
    val commandLine: String get() = HelperCommands.render(argv)

    /** The reported [output] split into its non-blank lines, trimmed, in order. */
    val lines: List<String> get() = output.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()

    /** The first reported line. */
    val firstLine: String? get() = lines.firstOrNull()

    /** The last reported line. */
    val lastLine: String? get() = lines.lastOrNull()

    /**
     * The line worth putting in a report: on failure the first line that names the failure, falling back
     * to the first line; on success the first line.
     */
    val reportLine: String? get() =
        if (!succeeded) lines.firstOrNull { namesAFailure(it) } ?: firstLine else firstLine

    /**
     * True when [line] starts with one of [FAILURE_MARKERS] (ignoring case) or contains "Exception"
     * (case-sensitive). Only used to choose which line to report.
     */
    private fun namesAFailure(line: String): Boolean =
        FAILURE_MARKERS.any { line.startsWith(it, ignoreCase = true) } ||
            line.contains("Exception")

    /** True only when the command started, was not timed out, and exited with code 0. */
    val succeeded: Boolean get() = exitCode == 0 && !timedOut && startFailure == null

    /**
     * The marker list is only consulted when `succeeded` is false. A line such as
     * "java.io.IOException" matches twice, by the "java." prefix and by containing "Exception".
     */
    private companion object {
        /** Prefixes that mark a failure line, matched case-insensitively. */
        val FAILURE_MARKERS = listOf("Error", "Failure", "Failed", "Security", "java.")
    }
}
