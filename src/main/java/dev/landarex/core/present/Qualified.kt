package dev.landarex.core.present

import dev.landarex.core.text.Say

/**
 * One presented value wrapping [shown] with the [qualifier] and [caveat] that should sit by it when
 * there is one.
 *
 * An [Shown.Unknown] presents nothing, so it carries neither a qualifier nor a caveat.
 */
data class Qualified private constructor(val shown: Shown, val qualifier: Say? = null, val caveat: Say? = null) {

    val withheld: Boolean get() = shown is Shown.Unknown

    /**
     * The constructor is private, so these factories are the only way in, and neither pairs an
     * Unknown with a qualifier or caveat.
     */
    companion object {
        /**
         * [value] as shown through [format], with its qualifier and caveat; [missing] when [format]
         * gives nothing.
         */
        fun <T> from(
            value: T,
            missing: Shown.Unknown,
            format: (T) -> Say?,
            qualifier: (T) -> Say? = { null },
            caveat: (T) -> Say? = { null },
        ): Qualified {
            // A null from format returns missing alone; qualifier and caveat are never called.
            val said = format(value) ?: return Qualified(missing)
            return Qualified(Shown.Reading(said, 0L), qualifier(value), caveat(value))
        }

        fun of(shown: Shown): Qualified = Qualified(shown)
    }
}
