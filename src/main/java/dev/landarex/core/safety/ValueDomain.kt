package dev.landarex.core.safety

/** The legal values of one operation: a range for open-ended ones, members for enumerations. */
sealed interface ValueDomain {
    fun accepts(value: Int): Boolean

    fun describe(): String

    /** A range of ints. */
    data class Range(val range: IntRange) : ValueDomain {
        override fun accepts(value: Int): Boolean = value in range

        /**
         * Both ends are inclusive, so 0..100 accepts 0 and 100.
         */
        override fun describe(): String = "${range.first}..${range.last}"
    }

    /** An explicit set of ints. */
    data class Members(val values: Set<Int>) : ValueDomain {
        override fun accepts(value: Int): Boolean = value in values
        /**
         * Sorting keeps the text stable whatever order the set iterates in.
         */
        override fun describe(): String = values.sorted().joinToString(",")
    }
}
