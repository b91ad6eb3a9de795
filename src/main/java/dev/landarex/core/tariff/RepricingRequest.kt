package dev.landarex.core.tariff

import kotlin.math.min

/** Which history a backfill is allowed to re-price: everything from [fromMillis] onwards. */
data class RepricingRequest(val fromMillis: Long) {
    /**
     * everything() starts at 0L, the epoch; forSessionMove takes the earlier moment, so attached
     * 500 and change 300 give 300.
     */
    companion object {
        /** Re-price all recorded history. */
        fun everything(): RepricingRequest = RepricingRequest(fromMillis = 0L)

        /** Re-prices from the earlier of the two moments. */
        fun forSessionMove(attachedAtMillis: Long, changeMillis: Long): RepricingRequest =
            RepricingRequest(fromMillis = min(attachedAtMillis, changeMillis))
    }
}
