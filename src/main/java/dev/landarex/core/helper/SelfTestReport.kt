package dev.landarex.core.helper

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim

/**
 * What a self-test ended up telling you.
 *
 * There are four outcomes and only one of them gives you a diagnosis:
 *
 * - [Ran]: it ran on the helper, and [lines] is the account.
 * - [NoAnswer]: the helper did not answer; [detail] says why.
 * - [Refused]: the helper declined it; [detail] is what it said.
 * - [TooOld]: it cannot run at all. [protocol] is what the running helper speaks.
 */
sealed interface SelfTestReport {

    /** The helper ran it and this is its account. Each [lines] element is rendered, not paraphrased. */
    data class Ran(val lines: List<SelfTestLine>) : SelfTestReport

    /** The helper did not answer, with [detail], which is shown verbatim. */
    data class NoAnswer(val detail: String) : SelfTestReport

    /** The running helper answered, and it refused. [detail] is shown verbatim. */
    data class Refused(val detail: String) : SelfTestReport

    /** The running helper speaks an older [protocol] that has no self-test. */
    data class TooOld(val protocol: Int) : SelfTestReport

    /** The lines the UI renders, in order — including the three outcomes that are not [Ran]. */
    fun describe(): List<String> = when (this) {
        is Ran -> lines.map(SelfTestLine::describe)
        is NoAnswer -> listOf("the helper did not answer: $detail")
        is Refused -> listOf("the helper refused the self-test: $detail")
        is TooOld -> listOf(
            "the running helper speaks protocol $protocol and has no self-test",
        )
    }

    /** The localised assembly of [describe], one [Say] per line. */
    fun said(): List<Say> = when (this) {
        is Ran -> lines.map(SelfTestLine::said)
        is NoAnswer -> listOf(say(Wording.SELF_TEST_LINE, say(Wording.SELF_TEST_NO_ANSWER), verbatim(detail)))
        is Refused -> listOf(say(Wording.SELF_TEST_REFUSED, verbatim(detail)))
        is TooOld -> listOf(say(Wording.SELF_TEST_OLD_HELPER, verbatim("$protocol")))
    }

    /**
     * The channel carries one self-test line per text line, so an encoded line must not contain a
     * newline or decode will split it. Decoding never fails: null or empty text gives a Ran with
     * no lines, never NoAnswer. A line that does not decode is dropped and the rest keep their
     * order, so an empty list encodes to "" and round-trips to an empty Ran.
     */
    companion object {
        /** Encodes onto the channel, one line each. */
        fun encode(lines: List<SelfTestLine>): String =
            lines.joinToString("\n") { it.encode() }

        /** A [Ran]: the lines, reconstructed. Blank lines and lines that do not decode are
         *  ignored. */
        fun decode(s: String?): Ran =
            Ran((s ?: "").lineSequence()
                .filter { it.isNotBlank() }
                .mapNotNull(SelfTestLine::decode)
                .toList())
    }
}
