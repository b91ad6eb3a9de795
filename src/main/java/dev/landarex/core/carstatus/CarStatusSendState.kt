package dev.landarex.core.carstatus

import dev.landarex.core.licence.Json
import dev.landarex.core.licence.long
import dev.landarex.core.licence.string

/**
 * What the uploader last *reported back*, persisted, so the user sees an answer
 * instead of having to know there may be one.
 */
data class CarStatusSendState(
    /** When the platform last took a batch; null = never. */
    val lastAcceptedAtMillis: Long? = null,
    /** The platform's receive time for that batch, in seconds. */
    val lastReceivedAtSeconds: Long? = null,
    /** Counts from that batch. */
    val lastAccepted: Long? = null,
    val lastDuplicates: Long? = null,

    /** The most recent disruption; repeats overwrite it. */
    val lastFailure: LastSendFailure? = null,

    /** Set while the platform refuses the token: the licence clock at that moment. A
     *  send is paused while the clock has not moved on from it. */
    val pausedAtValidateSeconds: Long? = null,
) {
    /**
     * Also true for the -1 stored when the refusal came without a licence clock reading.
     */
    val paused: Boolean get() = pausedAtValidateSeconds != null

    /**
     * The failure kind is stored by its enum name, which decode matches exactly.
     */
    fun encode(): String = Json.objectOf(
        "lastAcceptedAtMillis" to lastAcceptedAtMillis,
        "lastReceivedAtSeconds" to lastReceivedAtSeconds,
        "lastAccepted" to lastAccepted,
        "lastDuplicates" to lastDuplicates,
        "failure" to lastFailure?.kind?.name,
        "failureStatus" to lastFailure?.status,
        "failureWord" to lastFailure?.word,
        "failureAtMillis" to lastFailure?.atWallMillis,
        "pausedAtValidateSeconds" to pausedAtValidateSeconds,
    )

    companion object {
        fun decode(s: String?): CarStatusSendState {
            // A null string, or a parse that yields null, gives the empty state.
            val m = s?.let { Json.parseObject(it) } ?: return CarStatusSendState()
            // An unknown kind name decodes as no failure at all, and its status, word and time are
            // dropped with it.
            val failure = string(m, "failure")?.let { name -> SendFailure.entries.firstOrNull { it.name == name } }
            return CarStatusSendState(
                lastAcceptedAtMillis = long(m, "lastAcceptedAtMillis"),
                lastReceivedAtSeconds = long(m, "lastReceivedAtSeconds"),
                lastAccepted = long(m, "lastAccepted"),
                lastDuplicates = long(m, "lastDuplicates"),
                lastFailure = failure?.let {
                    // The stored word is clipped again on read. A missing time becomes 0.
                    LastSendFailure(
                        kind = it,
                        status = long(m, "failureStatus")?.toInt(),
                        word = string(m, "failureWord")?.take(MAX_WORD),
                        atWallMillis = long(m, "failureAtMillis") ?: 0L,
                    )
                },
                pausedAtValidateSeconds = long(m, "pausedAtValidateSeconds"),
            )
        }

        /** The word is a code identifier; anything longer is not one. */
        private const val MAX_WORD = 40
    }
}
