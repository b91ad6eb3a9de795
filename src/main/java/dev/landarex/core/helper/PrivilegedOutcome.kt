package dev.landarex.core.helper

/**
 * The helper's own account of what it did, as a value that can cross the process boundary.
 *
 * [encode] turns it into a single line of fields, [Companion.decode] reads that line back, and [describe]
 * turns it into words a person could read.
 *
 * Every field is capped at [FIELD_LIMIT] characters by [encode], so a malformed line cannot hand the reader
 * an unbounded string.
 */
sealed interface PrivilegedOutcome {

    /**
     * The helper resolved the verb.
     *
     * @property readBack what the change read back as, when the helper read it. Null when nothing was read back.
     */
    data class Done(val readBack: String? = null) : PrivilegedOutcome

    /** The helper's allow-list has no such operation, so it ran nothing. */
    data class NotAllowListed(val what: String) : PrivilegedOutcome

    /** The helper has **no `Context` of its own**, and says why. */
    data class NoContext(val reason: String) : PrivilegedOutcome

    /**
     * A routine ran and reported failure.
     *
     * @property line the routine's own sentence, verbatim, when it printed one. Null when it printed nothing.
     */
    data class CommandFailed(val command: String, val exitCode: Int, val line: String?) : PrivilegedOutcome

    /** A routine ran and then read its result back as something other than [expected]. */
    data class NotReadBack(val what: String, val expected: String, val readBack: String?) : PrivilegedOutcome

    /** The package has nothing a launcher could start. */
    data class NotLaunchable(val packageName: String) : PrivilegedOutcome

    /**
     * Granted, every command exited 0, and the thing was **not** confirmed.
     *
     * @property readCommand the read that failed, null when nothing read them back at all.
     */
    data class GrantedNotConfirmed(val what: String, val readCommand: String?) : PrivilegedOutcome

    /** A command did not finish in its time and was stopped. */
    data class CommandTimedOut(val command: String, val boundMillis: Long) : PrivilegedOutcome

    /** The command could not be started at all. */
    data class CommandNotStarted(val command: String, val reason: String) : PrivilegedOutcome

    /** The system refused to create a virtual display with [flags] asked for as [asPackage], and said why. */
    data class DisplayRefused(val flags: Int, val asPackage: String, val reason: String) : PrivilegedOutcome

    /**
     * The helper could not say what happened, or said it in a form this app cannot read.
     */
    data class Unexplained(val what: String) : PrivilegedOutcome

    /** True when the helper resolved what was asked of it. */
    val isDone: Boolean get() = this is Done

    /** Words a person could read, for every outcome. */
    fun describe(): String = when (this) {
        is Done -> readBack?.let { "done, and read back as '$it'" } ?: "done"
        is NotAllowListed -> "'$what' is not on the helper's allow-list, so nothing was run"
        is NoContext -> "the helper has no Context: $reason"
        is CommandFailed -> "'$command' ended with exit code $exitCode" +
            (line?.let { " and printed '$it'" } ?: " and printed nothing")
        is NotReadBack -> "the change did not read back: $what should be '$expected', reading it back gave " +
            (readBack?.let { "'$it'" } ?: "no answer")
        is NotLaunchable -> "$packageName has nothing a launcher could start"
        is GrantedNotConfirmed -> "$what granted, every command exiting 0, but not confirmed: " +
            (readCommand?.let { "reading back with '$it' failed" } ?: "nothing read them back")
        is CommandTimedOut -> "'$command' did not finish within $boundMillis ms and was stopped"
        is CommandNotStarted -> "'$command' could not be started: $reason"
        is DisplayRefused -> "the system refused a virtual display with flags $flags asked for as $asPackage: $reason"
        is Unexplained -> "$what; the helper did not say why"
    }

    /** Single-line wire form. Paired with [decode]. */
    fun encode(): String = when (this) {
        is Done -> fields(DONE, readBack)
        is NotAllowListed -> fields(NOT_ALLOW_LISTED, what)
        is NoContext -> fields(NO_CONTEXT, reason)
        is CommandFailed -> fields(COMMAND_FAILED, command, exitCode.toString(), line)
        is NotReadBack -> fields(NOT_READ_BACK, what, expected, readBack)
        is NotLaunchable -> fields(NOT_LAUNCHABLE, packageName)
        is GrantedNotConfirmed -> fields(GRANTED_NOT_CONFIRMED, what, readCommand)
        is CommandTimedOut -> fields(COMMAND_TIMED_OUT, command, boundMillis.toString())
        is CommandNotStarted -> fields(COMMAND_NOT_STARTED, command, reason)
        is DisplayRefused -> fields(DISPLAY_REFUSED, flags.toString(), asPackage, reason)
        is Unexplained -> fields(UNEXPLAINED, what)
    }

    companion object {
        /** What a field can hold, in characters. */
        const val FIELD_LIMIT = 300

        /** Separates the fields on the wire. */
        const val FIELD = '\u001F' // unit separator

        /** Marks a field that was never present, which a sanitised field can never collide with. */
        private const val ABSENT = "\u0000"

        /**
         * These tags are the wire form that both sides match on. Renaming one makes lines written
         * with the old tag decode as Unexplained.
         */
        private const val DONE = "DONE"
        private const val NOT_ALLOW_LISTED = "NOT_ALLOW_LISTED"
        private const val NO_CONTEXT = "NO_CONTEXT"
        private const val COMMAND_FAILED = "COMMAND_FAILED"
        private const val NOT_READ_BACK = "NOT_READ_BACK"
        private const val NOT_LAUNCHABLE = "NOT_LAUNCHABLE"
        private const val GRANTED_NOT_CONFIRMED = "GRANTED_NOT_CONFIRMED"
        private const val COMMAND_TIMED_OUT = "COMMAND_TIMED_OUT"
        private const val COMMAND_NOT_STARTED = "COMMAND_NOT_STARTED"
        private const val DISPLAY_REFUSED = "DISPLAY_REFUSED"
        private const val UNEXPLAINED = "UNEXPLAINED"

        /**
         * Joins fields with the unit separator; an absent one becomes [ABSENT], a real one has its NUL, line
         * breaks and separators turned into spaces and is capped.
         */
        private fun fields(vararg fields: String?): String =
            fields.joinToString(FIELD.toString()) {
                // Each NUL, CR, LF and separator becomes a space, so a real field can never equal
                // ABSENT or add a field, and the line stays single. The cap applies after that
                // swap. An empty string stays empty and decodes as "", not null.
                it?.map { c -> if (c == '\u0000' || c == '\n' || c == '\r' || c == FIELD) ' ' else c }
                    ?.joinToString("")
                    ?.take(FIELD_LIMIT)
                    ?: ABSENT
            }

        /** Reads what [encode] wrote. Anything it cannot read is [Unexplained], quoting what it was handed. */
        fun decode(wire: String?): PrivilegedOutcome {
            // Null and "" are both treated as no answer, before any split.
            if (wire.isNullOrEmpty()) return Unexplained("the helper answered with nothing")
            // Splitting always yields at least one part, and ABSENT parts come back as null.
            // Fields past the ones a case reads are ignored, and missing ones read as null. For
            // example, CommandFailed("ls", 1, null) travels as COMMAND_FAILED␟ls␟1␟NUL.
            val parts = wire.split(FIELD).map { it.takeUnless(ABSENT::equals) }
            fun at(i: Int) = parts.getOrNull(i)
            // The quoted wire is capped, because it has not been sanitised and may be any length.
            val unexplained = Unexplained("the helper answered '${wire.take(FIELD_LIMIT)}', which this app cannot read")
            // An unknown tag, or a NUL-only first field, falls through to unexplained.
            return when (at(0)) {
                DONE -> Done(readBack = at(1))
                NOT_ALLOW_LISTED -> NotAllowListed(what = at(1) ?: return unexplained)
                NO_CONTEXT -> NoContext(reason = at(1) ?: return unexplained)
                // A non-numeric exit code makes the whole line unreadable. The -1 that
                // ofFailedCommand uses for a missing code round-trips as a number.
                COMMAND_FAILED -> CommandFailed(
                    command = at(1) ?: return unexplained,
                    exitCode = at(2)?.toIntOrNull() ?: return unexplained,
                    line = at(3),
                )
                NOT_READ_BACK -> NotReadBack(
                    what = at(1) ?: return unexplained,
                    expected = at(2) ?: return unexplained,
                    readBack = at(3),
                )
                NOT_LAUNCHABLE -> NotLaunchable(packageName = at(1) ?: return unexplained)
                GRANTED_NOT_CONFIRMED -> GrantedNotConfirmed(
                    what = at(1) ?: return unexplained,
                    readCommand = at(2),
                )
                COMMAND_TIMED_OUT -> CommandTimedOut(
                    command = at(1) ?: return unexplained,
                    boundMillis = at(2)?.toLongOrNull() ?: return unexplained,
                )
                // A missing reason is tolerated as "", unlike a missing command.
                COMMAND_NOT_STARTED -> CommandNotStarted(
                    command = at(1) ?: return unexplained,
                    reason = at(2) ?: "",
                )
                // The flags must parse as an Int and the package must be present, but the reason
                // may be absent.
                DISPLAY_REFUSED -> DisplayRefused(
                    flags = at(1)?.toIntOrNull() ?: return unexplained,
                    asPackage = at(2) ?: return unexplained,
                    reason = at(3).orEmpty(),
                )
                // A bare UNEXPLAINED tag still decodes, with a stock phrase.
                UNEXPLAINED -> Unexplained(what = at(1) ?: "the helper said no")
                else -> unexplained
            }
        }

        /** Maps a command outcome to its account when it did not succeed; null means it exited 0. */
        fun ofFailedCommand(result: CommandResult): PrivilegedOutcome? = when {
            // Order matters here. A start failure is reported ahead of everything else, and a
            // timeout is checked before the exit code, so a timed-out command whose code happens
            // to be 0 is still reported as timed out.
            result.startFailure != null -> CommandNotStarted(result.commandLine, result.startFailure)
            result.timedOut -> CommandTimedOut(result.commandLine, result.boundMillis)
            // Only a started, un-timed-out command with exit 0 yields null. A null exit code
            // becomes CommandFailed with -1.
            result.exitCode == 0 -> null
            else -> CommandFailed(result.commandLine, result.exitCode ?: -1, result.reportLine)
        }
    }
}
