/*
 * Maps a licence plan's wire string to its enum constant.
 */
package dev.landarex.core.licence

enum class LicencePlan(val wire: String) {
    STANDARD("standard");

    companion object {
        /**
         * A null or unmatched wire string gives null.
         */
        fun ofWire(wire: String?) = entries.firstOrNull { it.wire == wire }
    }
}
