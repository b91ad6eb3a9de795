/*
 * Turns each privileged outcome into owner-facing words: the when picks a Wording key per outcome
 * type and passes that outcome's fields as verbatim arguments, so commands, exit codes and
 * read-back values reach the owner unchanged. Where a field is optional, a null picks a shorter
 * wording with no slot for it rather than an empty value. Only the timeout bound goes as a
 * Say.Span instead of verbatim text.
 */
package dev.landarex.core.helper

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim

/**
 * Binding this to outcome lets each branch smart-cast and read that subtype's own fields.
 */
fun PrivilegedOutcome.said(): Say = when (val outcome = this) {
    is PrivilegedOutcome.Done -> if (outcome.readBack == null) {
        // Nothing was read back, so the plain done wording takes no arguments.
        say(Wording.PRIV_OUTCOME_DONE)
    } else {
        // The reading itself is passed on verbatim.
        say(Wording.PRIV_OUTCOME_DONE_READ_BACK, verbatim(outcome.readBack))
    }
    is PrivilegedOutcome.NotAllowListed ->
        say(Wording.PRIV_OUTCOME_NOT_ALLOW_LISTED, verbatim(outcome.what))
    is PrivilegedOutcome.NoContext ->
        say(Wording.PRIV_OUTCOME_NO_CONTEXT, verbatim(outcome.reason))
    is PrivilegedOutcome.CommandFailed -> if (outcome.line == null) {
        // The command printed no line, so only the command and its exit code are said, the code as
        // text, such as 1 becoming "1".
        say(
            Wording.PRIV_OUTCOME_COMMAND_FAILED_SILENT,
            verbatim(outcome.command),
            verbatim(outcome.exitCode.toString()),
        )
    } else {
        say(
            Wording.PRIV_OUTCOME_COMMAND_FAILED,
            verbatim(outcome.command),
            verbatim(outcome.exitCode.toString()),
            verbatim(outcome.line),
        )
    }
    is PrivilegedOutcome.CommandTimedOut ->
        say(
            Wording.PRIV_OUTCOME_COMMAND_TIMED_OUT,
            verbatim(outcome.command),
            Say.Span(outcome.boundMillis),
        )
    is PrivilegedOutcome.CommandNotStarted ->
        say(Wording.PRIV_OUTCOME_COMMAND_NOT_STARTED, verbatim(outcome.command), verbatim(outcome.reason))
    is PrivilegedOutcome.NotReadBack -> if (outcome.readBack == null) {
        // No value came back, so only the target and the expected value are said.
        say(
            Wording.PRIV_OUTCOME_NOT_READ_BACK_UNKNOWN,
            verbatim(outcome.what),
            verbatim(outcome.expected),
        )
    } else {
        say(
            Wording.PRIV_OUTCOME_NOT_READ_BACK,
            verbatim(outcome.what),
            verbatim(outcome.expected),
            verbatim(outcome.readBack),
        )
    }
    is PrivilegedOutcome.NotLaunchable ->
        say(Wording.PRIV_OUTCOME_NOT_LAUNCHABLE, verbatim(outcome.packageName))
    is PrivilegedOutcome.GrantedNotConfirmed -> if (outcome.readCommand == null) {
        // There is no read command to name, so the grant is said as never read back.
        say(Wording.PRIV_OUTCOME_GRANTED_NOT_READ_BACK, verbatim(outcome.what))
    } else {
        say(
            Wording.PRIV_OUTCOME_GRANTED_NOT_CONFIRMED,
            verbatim(outcome.what),
            verbatim(outcome.readCommand),
        )
    }
    is PrivilegedOutcome.DisplayRefused ->
        say(
            Wording.PRIV_OUTCOME_DISPLAY_REFUSED,
            verbatim(outcome.flags.toString()),
            verbatim(outcome.asPackage),
            verbatim(outcome.reason),
        )
    is PrivilegedOutcome.Unexplained -> say(Wording.PRIV_OUTCOME_UNEXPLAINED)
}
