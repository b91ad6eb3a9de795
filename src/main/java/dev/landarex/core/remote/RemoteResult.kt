/*
 * Models what the car reports back for a remote command: done, refused or failed. Each case
 * carries a status word and an optional reason, and toJson turns them into a small JSON object.
 * Refused and Failed accept any reason string. The companion holds the shared reason codes and
 * ready-made Refused values for the common refusals.
 */
package dev.landarex.core.remote

import dev.landarex.core.licence.Json

sealed interface RemoteResult {

    /**
     * Each case fixes this value: Done gives done, Refused gives refused and Failed gives failed.
     */
    val status: String
    val reason: String?

    /** `reason` is left out of the object when there is none. */
    fun toJson(): String = reason
        ?.let { Json.objectOf("status" to status, "reason" to it) }
        ?: Json.objectOf("status" to status)

    /**
     * Done has no reason, so toJson writes only the status field.
     */
    data object Done : RemoteResult {
        override val status = "done"
        override val reason: String? = null
    }

    /** The car declined the command. */
    data class Refused(override val reason: String) : RemoteResult {
        override val status = "refused"
    }

    /** The car attempted the command and it failed. */
    data class Failed(override val reason: String) : RemoteResult {
        override val status = "failed"
    }

    companion object {
        const val REASON_UNKNOWN_TYPE = "unknown_type"
        const val REASON_BAD_PARAMS = "bad_params"
        const val REASON_NOT_LICENSED = "not_licensed"
        const val REASON_EXPIRED = "expired"
        const val REASON_NOT_SUPPORTED = "not_supported"
        const val REASON_HELPER_UNREACHABLE = "helper_unreachable"
        const val REASON_CAR_REJECTED = "car_rejected"
        const val REASON_NO_ACTION = "no_action"

        // Safety gate reasons.
        const val REASON_MOVING = "moving"
        const val REASON_SPEED_UNKNOWN = "speed_unknown"
        const val REASON_NOT_PARK = "not_park"
        const val REASON_GEAR_UNKNOWN = "gear_unknown"

        // Requested value outside the accepted range.
        const val REASON_OUT_OF_RANGE = "out_of_range"

        /**
         * These are data class instances, so each one equals any Refused built with the same
         * reason string.
         */
        val EXPIRED = Refused(REASON_EXPIRED)
        val UNKNOWN_TYPE = Refused(REASON_UNKNOWN_TYPE)
        val NOT_SUPPORTED = Refused(REASON_NOT_SUPPORTED)
        val BAD_PARAMS = Refused(REASON_BAD_PARAMS)
        val NOT_LICENSED = Refused(REASON_NOT_LICENSED)
    }
}
