package dev.landarex.core.cluster

/** Reads the window list out of a `dumpsys window` dump. */
object WindowListing {
    /** The package of the BYD map launcher. */
    const val BYD_MAP_PACKAGE = "com.byd.launchermap"

    /** 512 KiB: the most dump output that is read. */
    const val OUTPUT_BOUND_CHARS = 512 * 1024

    /**
     * The header must have exactly two spaces of indent. Group 1 is the title: everything after
     * the user id up to the closing brace.
     */
    private val HEADER = Regex("""^ {2}Window #\d+ Window\{[0-9a-fA-F]+ u\d+ (.*)\}:\s*$""")
    /**
     * Four-space indent ties the field to the current record. Display ids may be negative.
     */
    private val DISPLAY = Regex("""^ {4}mDisplayId=(-?\d+)\b""")
    private val OWNER = Regex("""^ {4}mOwnerUid=\S+\s.*\bpackage=(\S+)""")

    /** The windows in [dump] that sit on [displayId]. */
    fun onDisplay(dump: String, displayId: Int): List<ListedWindow> =
        parse(dump).filter { it.displayId == displayId }

    /**
     * Parses `dumpsys window`'s window list into [ListedWindow]s.
     *
     * A record starts at a window header and ends at a blank line or the next header; it is
     * kept only if an `mDisplayId=` line was found for it.
     */
    fun parse(dump: String): List<ListedWindow> {
        val windows = mutableListOf<ListedWindow>()
        var title: String? = null
        var display: Int? = null
        var owner: String? = null

        // A record without a display id is dropped; the owner may stay null.
        fun close() {
            if (title != null && display != null) {
                windows += ListedWindow(title!!, owner, display!!)
            }
            title = null; display = null; owner = null
        }

        for (raw in dump.lineSequence()) {
            // Strips CR so CRLF dumps still match the anchored patterns.
            val line = raw.trimEnd('\r')
            val header = HEADER.matchEntire(line)
            if (header != null) {
                close()
                title = header.groupValues[1]
                continue
            }
            // Skips lines before the first header, and lines after a blank line until the next
            // header.
            if (title == null) continue
            if (line.isBlank()) {
                close()
                continue
            }
            // Only the first display id and first owner of a record are kept.
            if (display == null && DISPLAY.containsMatchIn(line)) {
                // An out-of-range id parses to null, leaving display unset so a later line of the
                // record may still fill it.
                display = DISPLAY.find(line)?.groupValues?.get(1)?.toIntOrNull()
                continue
            }
            if (owner == null && OWNER.containsMatchIn(line)) {
                owner = OWNER.find(line)?.groupValues?.get(1)
            }
        }
        close()
        return windows
    }

    /**
     * Matches on the owner package, on a title equal to the package, or on a title starting with
     * "package/".
     */
    fun isBydMap(window: ListedWindow): Boolean =
        window.ownerPackage == BYD_MAP_PACKAGE || window.title == BYD_MAP_PACKAGE ||
            window.title.startsWith("$BYD_MAP_PACKAGE/")
}
