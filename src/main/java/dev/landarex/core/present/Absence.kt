package dev.landarex.core.present

import dev.landarex.core.car.RejectReason
import dev.landarex.core.text.say
import dev.landarex.core.text.Wording

/**
 * When the reading is absent, say *why* it is absent.
 *
 * Each [RejectReason] gets its own wording. Only an answer that the value is absent on this car is
 * [UnknownKind.NOT_ON_THIS_CAR]; every other rejection, and a missing reason, is
 * [UnknownKind.TRANSIENT].
 */
object Absence {

    /**
     * [reason] is the reason the response was rejected, or null when none was given.
     */
    fun forRejection(reason: RejectReason?): Shown.Unknown = when (reason) {
        // This when has no else branch, so a new RejectReason will not compile until it is given
        // wording and a kind here.
        null ->
            // No reason given: the value was simply not read this time.
            Shown.Unknown(say(Wording.NOT_READ_ON_THIS_TICK), UnknownKind.TRANSIENT)
        // This is the only branch that says the value is missing on this car; every other reason
        // leaves room for a later read to succeed.
        RejectReason.ABSENT_ON_THIS_CAR ->
            Shown.Unknown(say(Wording.NOT_PRESENT_ON_THIS_CAR), UnknownKind.NOT_ON_THIS_CAR)
        RejectReason.NOT_INITIALISED ->
            Shown.Unknown(say(Wording.NOT_REPORTED_YET), UnknownKind.TRANSIENT)
        RejectReason.WRONG_TRANSACTION_CODE ->
            Shown.Unknown(say(Wording.WRONG_TRANSACTION_CODE), UnknownKind.TRANSIENT)
        RejectReason.WRONG_DIRECTION ->
            Shown.Unknown(say(Wording.NOT_READABLE_AT_THIS_ADDRESS), UnknownKind.TRANSIENT)
        RejectReason.NOT_A_NUMBER ->
            Shown.Unknown(say(Wording.ANSWER_NOT_A_NUMBER), UnknownKind.TRANSIENT)
        RejectReason.TRANSPORT_ERROR ->
            Shown.Unknown(say(Wording.NO_ANSWER_FROM_THE_CAR), UnknownKind.TRANSIENT)
        // An impossible value counts as a passing fault, not as proof that the car lacks the
        // reading.
        RejectReason.OUT_OF_ENVELOPE ->
            Shown.Unknown(say(Wording.IMPOSSIBLE_VALUE), UnknownKind.TRANSIENT)
    }

    /** Initial state: nothing has been fetched. */
    val NEVER_READ = Shown.Unknown(say(Wording.NO_READING_YET), UnknownKind.NO_READING_YET)

    /** Nothing has talked to the car yet. */
    val NOT_CONNECTED = Shown.Unknown(say(Wording.NOT_CONNECTED_YET), UnknownKind.NO_READING_YET)

    /**
     * Whether the *shell* stated the absence, rather than the replies.
     */
    fun statedByTheShell(unknown: Shown.Unknown): Boolean = unknown == NOT_CONNECTED || unknown == NEVER_READ
}
