@file:JvmName("ClusterPortKt")

package dev.landarex.core.cluster

import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.helper.said
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.text.Wording

/** A short technical rendering of a privileged call's result. */
fun Priv<*>.describe(): String = when (this) {
    is Priv.Ok -> "ok"
    is Priv.Unsupported -> "unsupported by this helper: $detail"
    is Priv.Unavailable -> "no answer: $detail"
    is Priv.Refused -> "refused: $detail"
}

/** The outcome carried by a refusal, or `null` for any other result. */
val Priv<*>.outcome: PrivilegedOutcome?
    get() = (this as? Priv.Refused)?.outcome

/** Whether the call got no answer at all. */
val Priv<*>.isUnknown: Boolean
    get() = this is Priv.Unavailable

/**
 * Why a call did not happen, for the sentence a user sees. A refusal prefers the wording of its
 * outcome and falls back to the generic refusal.
 */
fun Priv.Failure.said(): Say = when (this) {
    is Priv.Refused -> outcome?.said() ?: say(Wording.PRIV_FAIL_REFUSED)
    is Priv.Unavailable -> say(Wording.PRIV_FAIL_UNAVAILABLE)
    is Priv.Unsupported -> say(Wording.PRIV_FAIL_UNSUPPORTED)
}

/** The value of a [Priv.Ok], or `null` for any other result. */
fun <T> Priv<T>.valueOrNull(): T? = (this as? Priv.Ok)?.value
