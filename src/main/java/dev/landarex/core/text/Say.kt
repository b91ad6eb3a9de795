package dev.landarex.core.text

/**
 * A localizable thing to display. A renderer turns it into the active locale's string, so the
 * engine decides *what* to tell the user and never hardcodes *how* it reads.
 */
sealed interface Say {
    /** A wording by key; [args] are interpolated in order, recursively rendered. */
    data class Words(val id: Wording, val args: List<Say> = emptyList()) : Say

    /** A number with its [measure]. */
    data class Amount(val value: Double, val measure: Measure) : Say

    /** A cost in money: the [value], its [currency], and what it is [per]. */
    data class Cash(
        val value: Double,
        val currency: String,
        val per: CashPer = CashPer.NOTHING,
    ) : Say

    /** A phrase that agrees with [count] via a plural form; [args] are interpolated into it. */
    data class Counted(val id: Countable, val count: Int, val args: List<Int> = emptyList()) : Say

    /** A fixed string — the escape hatch, no formatting. */
    data class Verbatim(val value: String) : Say

    /** A point in time: [millis] in the given [zone], shown in the given [style]. */
    data class Moment(
        val millis: Long,
        val zone: java.time.ZoneId,
        val style: dev.landarex.core.text.MomentStyle,
    ) : Say

    /** A span of time. [millis] is a duration, not a moment. */
    data class Span(val millis: Long) : Say

    /** Elapsed time. [millis] is a past-directed duration, as opposed to a [Span]. */
    data class Age(val millis: Long) : Say
}
