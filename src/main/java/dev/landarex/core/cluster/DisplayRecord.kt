package dev.landarex.core.cluster

/**
 * One display, housed as a plain value. It encodes to a single line whose fields are joined by
 * [UNIT_SEPARATOR]; any separator inside the name or package becomes a space.
 */
data class DisplayRecord(
    val id: Int,
    val name: String,
    val widthPx: Int,
    val heightPx: Int,
    val densityDpi: Int,
    val ownerUid: Int,
    val ownerPackage: String,
    val flags: Int,
    val type: Int,
) {

    /** Pixel area, kept in Long so a large display cannot overflow Int. */
    val areaPx: Long get() = widthPx.toLong() * heightPx

    /** Owned by an ordinary app rather than by the system. */
    val ownedByOrdinaryApp: Boolean get() = ownerUid >= FIRST_APPLICATION_UID

    /** The private-display flag (bit 2) is set. */
    val isPrivate: Boolean get() = flags and PRIVATE_FLAG != 0

    /** The display's type is the virtual type. */
    val isVirtual: Boolean get() = type == VIRTUAL_TYPE

    /** The single-line form, fields joined by [UNIT_SEPARATOR]. */
    fun encode(): String =
        listOf(
            id.toString(), name.replace(UNIT_SEPARATOR, ' '),
            widthPx.toString(), heightPx.toString(), densityDpi.toString(),
            ownerUid.toString(), ownerPackage.replace(UNIT_SEPARATOR, ' '),
            flags.toString(), type.toString(),
        ).joinToString(UNIT_SEPARATOR.toString())

    companion object {
        private const val FIELDS = 9

        /** ASCII unit separator between fields; replaced by a space inside names when encoding. */
        const val UNIT_SEPARATOR = '\u001F'

        /** UIDs below this belong to the system; at or above it, to ordinary apps. */
        const val FIRST_APPLICATION_UID = 10_000

        private const val PRIVATE_FLAG = 1 shl 2
        private const val VIRTUAL_TYPE = 5

        /** The display in a line of exactly nine well-formed fields, or null. */
        fun decode(line: String): DisplayRecord? {
            // Encoding turns separators inside the name and package into spaces, so a line from
            // encode always splits into exactly nine parts. A trailing separator adds an empty
            // field and fails the size check.
            val f = line.split(UNIT_SEPARATOR)
            // A non-numeric field makes the whole call return null through the return inside the
            // constructor arguments.
            return if (f.size != FIELDS) null else DisplayRecord(
                id = f[0].toIntOrNull() ?: return null,
                name = f[1],
                widthPx = f[2].toIntOrNull() ?: return null,
                heightPx = f[3].toIntOrNull() ?: return null,
                densityDpi = f[4].toIntOrNull() ?: return null,
                ownerUid = f[5].toIntOrNull() ?: return null,
                ownerPackage = f[6],
                flags = f[7].toIntOrNull() ?: return null,
                type = f[8].toIntOrNull() ?: return null,
            )
        }

        /** Every well-formed display in line-per-display text; blank lines are skipped. */
        fun decodeAll(text: String): List<DisplayRecord> =
            text.lineSequence().filter { it.isNotBlank() }.mapNotNull { decode(it) }.toList()

        // One record per line with no trailing newline. An empty list gives an empty string, which
        // decodeAll reads back as no records.
        fun encodeAll(records: List<DisplayRecord>): String =
            records.joinToString("\n") { it.encode() }
    }
}
