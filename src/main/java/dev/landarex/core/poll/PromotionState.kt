package dev.landarex.core.poll

/**
 * The state the machine carries. Tiny and plain — the whole of the decision lives here and in
 * [TransportPromotion], so it can be tested without a head unit or a mock of it.
 */
data class PromotionState(
    val verdict: TransportVerdict = TransportVerdict.VALIDATING,
    val cleanMatches: Int = 0,
    val mismatches: Int = 0,
)
