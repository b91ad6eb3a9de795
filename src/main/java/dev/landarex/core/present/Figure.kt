package dev.landarex.core.present

import dev.landarex.core.derived.Gated
import dev.landarex.core.text.Say

/** Everything a piece of the interface says about a value it may or may not have. */
data class Figure private constructor(
    val shown: Shown,
    /** Trust qualifier shown with the value; only ever set over a reading. */
    val qualifier: Say?,
) {
    /**
     * True for both gated and transient unknowns.
     */
    val withheld: Boolean get() = shown is Shown.Unknown

    companion object {
        fun of(shown: Shown, qualifier: Say? = null) =
            // A qualifier over a withheld value is a lie — it implies a reading.
            Figure(shown, qualifier.takeIf { shown is Shown.Reading })

        /**
         * Builds a Figure from a [Gated] value in one step. The qualifier is
         * kept over the value iff the value is shown as a reading; otherwise
         * it is dropped along with the value.
         */
        fun <T> gated(
            gated: Gated<out T>,
            format: (T) -> Say?,
            qualifier: (T) -> Say? = { null },
        ): Figure {
            val shown = gated.shown(format)
            return Figure(
                shown = shown,
                qualifier = if (shown is Shown.Reading) {
                    // shown() returns a Reading only for Gated.Available, so the cast in unwrap
                    // holds here.
                    qualifier(unwrap(gated))
                } else {
                    null
                },
            )
        }

        /**
         * Callers must pass a Gated.Available, since any other subtype fails the cast.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> unwrap(gated: Gated<out T>): T =
            (gated as Gated.Available<T>).value
    }
}
