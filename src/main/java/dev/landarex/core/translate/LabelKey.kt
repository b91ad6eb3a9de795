package dev.landarex.core.translate

data class LabelKey(val english: String, val bounds: PxRect, val state: Int) {
    companion object {
        /**
         * The flags use bits 0 to 2. The description hash is shifted above them and OR-ed in, so
         * it never clears a flag. Its top three bits are lost, and different descriptions can
         * share bits.
         */
        const val SELECTED = 1 shl 0     // b0 == SELECTED
        const val CHECKED = 1 shl 1      // b1 == CHECKED
        const val ENABLED = 1 shl 2      // b2 == ENABLED

        /** Where the description's hash starts in the state bits. */
        private const val DESCRIPTION_SHIFT = 3

        /**
         * Folds the description's hash into [state] above the flag bits; a null or empty
         * description leaves [state] unchanged.
         */
        fun described(state: Int, description: String?): Int =
            if (description.isNullOrEmpty()) state
            else state or (description.hashCode() shl DESCRIPTION_SHIFT)

        /** The state handed down to child nodes: everything but the enabled bit. */
        fun passedDown(state: Int): Int = state and ENABLED.inv()
    }
}
