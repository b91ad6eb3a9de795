package dev.landarex.helper

import dev.landarex.core.helper.BoundedCommand
import dev.landarex.core.helper.CommandResult

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.collections.ArrayDeque

/**
 * Executes the helper's commands through [BoundedCommand], each capped by a timeout and an
 * output budget.
 *
 * **Every execution is remembered** as one line, so [recentLines] shows the sequence the
 * helper actually ran. At most [capacity] lines are kept; the oldest are dropped first.
 */
class CommandRunner(
    private val capacity: Int = DEFAULT_CAPACITY,
) {
    /**
     * Only touched inside synchronized(recent), so runs on different threads may append
     * concurrently.
     */
    private val recent = ArrayDeque<String>()

    /**
     * Remember one execution so [recentLines] can show it afterwards. A failure to start says
     * what it was, a timeout names the bound, and everything else keeps the exit code.
     */
    private fun remember(result: CommandResult, includeDetail: Boolean = true) {
        val outcome = when {
            // A start failure is checked first, so it wins over timedOut.
            result.startFailure != null -> "not started: ${result.startFailure}"
            result.timedOut -> "stopped at the ${result.boundMillis} ms bound"
            else -> "exit ${result.exitCode}"
        }
        // The report line is included only when asked for, cut to LINE_LIMIT characters.
        val reported = if (includeDetail) {
            // A 200-character report line keeps its first 160 characters, wrapped in single
            // quotes.
            result.reportLine?.let { " '${it.take(LINE_LIMIT)}'" } ?: ""
        } else ""
        // A new SimpleDateFormat per call, because that class is not thread-safe and this line is
        // built outside the lock.
        val record = "${SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(Date())} " +
            "${result.commandLine} -> $outcome$reported (${result.elapsedMillis} ms)"
        synchronized(recent) {
            recent.addLast(record)
            // With capacity 16, the 17th record drops the oldest; with capacity 0 nothing is kept.
            while (recent.size > capacity) recent.removeFirst()
        }
    }

    /** Newest execution last. Copied under the lock. */
    fun recentLines(): List<String> = synchronized(recent) { recent.toList() }

    private companion object {
        /** How many lines are remembered by default. */
        const val DEFAULT_CAPACITY = 16
        /** Longest part of a report line kept in a remembered line. */
        const val LINE_LIMIT = 160
    }

    /**
     * Run [argv] under [timeoutMillis] and [maxOutputBytes]. The remembered line includes the
     * report line.
     */
    fun run(argv: List<String>, timeoutMillis: Long, maxOutputBytes: Int = 4096): CommandResult =
        BoundedCommand.run(argv, timeoutMillis, maxOutputBytes).also { remember(it) }

    /**
     * Like [run], but the remembered line leaves out the report line.
     */
    fun runQuiet(argv: List<String>, timeoutMillis: Long, maxOutputBytes: Int): CommandResult =
        BoundedCommand.run(argv, timeoutMillis, maxOutputBytes).also { remember(it, includeDetail = false) }
}
