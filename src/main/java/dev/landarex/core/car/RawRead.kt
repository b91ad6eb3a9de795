package dev.landarex.core.car

/**
 * A read straight off the binder, before any gate has looked at it.
 *
 * [status] is the transport's own word (0 = ok), [value] is the car's field.
 */
data class RawRead(val status: Int, val value: Int) {
    /**
     * With a non-zero status the 0 value is ignored, because classify returns Transient first.
     */
    companion object {
        /** A read that failed locally, carrying only [status]. */
        fun local(status: Int): RawRead = RawRead(status, 0)
    }
}
