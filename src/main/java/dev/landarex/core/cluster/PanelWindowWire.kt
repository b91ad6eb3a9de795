/*
 * Turns a window list or a helper failure into one flat string and back: records are split by the
 * record-separator character and window fields by the unit separator. A listing is LISTED, a 1/0
 * completeness flag, then one owner, title, display-id record per window; anything that fits
 * neither shape decodes to a refusal.
 */
package dev.landarex.core.cluster

import dev.landarex.core.helper.PrivilegedOutcome

/**
 * Flat-string codec for the helper's window list.
 */
object PanelWindowWire {
    private const val LISTED = "LISTED"
    private const val FAILED = "FAILED"
    private const val RECORD = '\u001E'
    private const val FIELD = '\u001F'
    private const val WINDOW_FIELDS = 3

    // Caps how much of an unreadable payload is echoed back in the refusal message.
    private const val FIELD_LIMIT: Int = 120

    /** Replaces the characters that would break the framing with spaces. */
    private fun clean(s: String): String =
        s.map { if (it == '\n' || it == '\r' || it == RECORD || it == FIELD) ' ' else it }
            .joinToString("")

    fun decode(s: String?): Priv<PanelWindowList> {
        val parts = s?.split(RECORD) ?: emptyList()
        return when (parts.firstOrNull()) {
            LISTED -> {
                val windows = mutableListOf<ListedWindow>()
                // Skips the tag and the flag; a listing with no windows decodes to an empty list,
                // and a missing flag counts as incomplete.
                for (part in parts.drop(2)) {
                    val f = part.split(FIELD)
                    if (f.size != WINDOW_FIELDS) return unreadable(s)
                    val displayId = f[2].toIntOrNull() ?: return unreadable(s)
                    // An empty owner field maps back to null, mirroring how listed writes a null
                    // owner as empty.
                    windows += ListedWindow(title = f[1], ownerPackage = f[0].ifEmpty { null }, displayId = displayId)
                }
                Priv.Ok(PanelWindowList(windows, complete = parts.getOrNull(1) == "1"))
            }
            // The rest of the payload is the helper's encoded outcome.
            FAILED -> {
                val h = PrivilegedOutcome.decode(parts.drop(1).joinToString(""))
                Priv.Refused(h.describe(), h)
            }
            else -> unreadable(s)
        }
    }

    fun failed(h: PrivilegedOutcome): String = "$FAILED$RECORD${h.encode()}"

    fun listed(list: PanelWindowList): String = buildString {
        append(LISTED).append(RECORD)
        append(if (list.complete) '1' else '0')
        for (w in list.windows) {
            append(RECORD)
            // Cleaning owner and title keeps separators or newlines inside them from splitting
            // records; they come back as spaces.
            append(clean(w.ownerPackage ?: ""))
            append(FIELD)
            append(clean(w.title))
            append(FIELD)
            append(w.displayId)
        }
    }

    private fun unreadable(s: String?): Priv.Refused =
        Priv.Refused("the helper's window listing could not be read: '${s.orEmpty().take(FIELD_LIMIT)}'")
}
