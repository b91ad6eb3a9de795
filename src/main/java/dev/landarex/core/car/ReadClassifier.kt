package dev.landarex.core.car

/**
 * Turns a raw binder response into a classified outcome: a transport failure, a known sentinel, an unreadable
 * float, or a reading.
 */
object ReadClassifier {

    /**
     * The type only changes the result when it is 7.
     */
    fun classify(type: Int, reply: RawRead, policy: SentinelPolicy = SentinelPolicy.DEFAULT): ReadOutcome {
        // A non-zero status is a transport failure, whatever the value says.
        if (reply.status != 0) return ReadOutcome.Transient(reply.status)

        val value = reply.value

        // If the policy does not treat the value as a sentinel, these same values pass through as
        // a Reading.
        if (policy.treatsAsSentinel(value)) {
            // A value the policy flags but that is not listed here falls through to the float
            // check and the reading.
            when (value) {
                -10013 -> return ReadOutcome.WrongTransactionCode
                -10011 -> return ReadOutcome.WrongDirection
                0xFFFF -> return ReadOutcome.AbsentOnThisCar
                0xFFFFF -> return ReadOutcome.NotInitialised
            }
        }

        // Type 7 carries a float word; the bits of -1.0f mark it not initialised where the policy says so.
        if (type == 7) {
            if (policy.floatNotInitialised && value == -1082130432) return ReadOutcome.NotInitialised
            // A NaN or infinite float stops here, before it can reach the decoder.
            val asFloat = Float.fromBits(value)
            if (asFloat.isNaN() || asFloat.isInfinite()) return ReadOutcome.NotANumber
        }

        return ReadOutcome.Reading(value)
    }
}
