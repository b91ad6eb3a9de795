package dev.landarex.core.helper

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim

/**
 * One self-test line: which privileged surface was touched ([route] and
 * [subject]) and the [outcome] it came back with.
 */
data class SelfTestLine(
    val route: SelfTestRoute,
    val subject: String,
    val outcome: PrivilegedOutcome,
) {

    /** The owner-facing words naming the surface that was touched. */
    private fun routeSaid(): Say = when (route) {
        SelfTestRoute.CONTEXT -> say(Wording.SELF_TEST_ROUTE_CONTEXT)
        SelfTestRoute.SETTINGS_READ -> say(Wording.SELF_TEST_ROUTE_SETTINGS, verbatim(subject))
        SelfTestRoute.APPOPS_READ -> say(Wording.SELF_TEST_ROUTE_APPOPS, verbatim(subject))
        SelfTestRoute.RESOLVE_ACTIVITY -> say(Wording.SELF_TEST_ROUTE_RESOLVE, verbatim(subject))
        SelfTestRoute.VIRTUAL_DISPLAY -> say(Wording.SELF_TEST_ROUTE_DISPLAY, verbatim(subject))
    }

    /**
     * Plain English, bypassing Wording; e.g. "settings get global x: it reads '1'".
     */
    fun describe(): String {
        val what = when (route) {
            SelfTestRoute.CONTEXT -> "the Context (built on thread '$subject')"
            SelfTestRoute.SETTINGS_READ -> "settings get global $subject"
            SelfTestRoute.APPOPS_READ -> "appops get <this app> $subject"
            SelfTestRoute.RESOLVE_ACTIVITY -> "cmd package resolve-activity $subject"
            SelfTestRoute.VIRTUAL_DISPLAY -> "a private virtual display with flags $subject"
        }
        // For a read, the value read back is shown itself rather than a plain
        // outcome.
        val outcome = when {
            // READS leaves out CONTEXT and VIRTUAL_DISPLAY, so these three Done branches never
            // overlap.
            route in READS && this.outcome is PrivilegedOutcome.Done ->
                "it reads '${this.outcome.readBack}'"
            route == SelfTestRoute.CONTEXT && this.outcome is PrivilegedOutcome.Done ->
                "package ${this.outcome.readBack}" +
                    if (this.outcome.readBack == SHELL_PACKAGE) ", the shell package"
                    else ", NOT the shell package"
            route == SelfTestRoute.VIRTUAL_DISPLAY && this.outcome is PrivilegedOutcome.Done ->
                "created as display ${this.outcome.readBack} and released at once"
            else -> this.outcome.describe()
        }
        return "$what: $outcome"
    }

    /**
     * Order matters: the CONTEXT and VIRTUAL_DISPLAY branches must stay ahead of the generic
     * read-back branch, or their Done readBack would be said as a plain reading.
     */
    fun said(): Say = when {
        // The Context check: the package this surface runs as, and whether
        // that package is the shell's own.
        route == SelfTestRoute.CONTEXT && outcome is PrivilegedOutcome.Done ->
            say(
                if (outcome.readBack == SHELL_PACKAGE) Wording.SELF_TEST_CONTEXT_SHELL
                else Wording.SELF_TEST_CONTEXT_NOT_SHELL,
                verbatim(subject),
                verbatim(outcome.readBack.orEmpty()),
            )
        route == SelfTestRoute.VIRTUAL_DISPLAY && outcome is PrivilegedOutcome.Done ->
            say(
                Wording.SELF_TEST_LINE,
                routeSaid(),
                say(Wording.SELF_TEST_DISPLAY_CREATED, verbatim(outcome.readBack.orEmpty())),
            )
        // A reading is said as the value itself.
        outcome is PrivilegedOutcome.Done && outcome.readBack != null ->
            say(Wording.SELF_TEST_LINE, routeSaid(), say(Wording.SELF_TEST_READ, verbatim(outcome.readBack)))
        else -> say(Wording.SELF_TEST_LINE, routeSaid(), outcome.said())
    }

    /**
     * Fields are joined by PART; the subject is cleaned first so it cannot add a field or break
     * the line.
     */
    fun encode(): String =
        listOf(route.name, clean(subject), outcome.encode()).joinToString("\u001D")

    companion object {
        // Must match the separator encode() writes; changing one alone makes every decode fail.
        const val PART = '\u001D'
        // Route, subject and outcome; a line splitting into any other count decodes to null.
        private const val PARTS = 3

        /** The shell's package; the Context check compares against it. */
        const val SHELL_PACKAGE = "com.android.shell"

        /** The routes whose read-back is a value to show. */
        private val READS = setOf(
            SelfTestRoute.SETTINGS_READ,
            SelfTestRoute.APPOPS_READ,
            SelfTestRoute.RESOLVE_ACTIVITY,
        )

        // Line breaks and PART become spaces, then the result is cut to 300 chars, so a 500-char
        // subject keeps its first 300.
        private fun clean(s: String): String =
            s.map { if (it == '\n' || it == '\r' || it == PART) ' ' else it }
                .joinToString("").take(300)

        fun decode(line: String): SelfTestLine? {
            val parts = line.split(PART)
            if (parts.size != PARTS) return null
            // An unknown route name, such as one written before an enum rename, gives null instead
            // of throwing.
            val route = SelfTestRoute.entries.firstOrNull { it.name == parts[0] } ?: return null
            return SelfTestLine(route, parts[1], PrivilegedOutcome.decode(parts[2]))
        }
    }
}
