package dev.landarex.core.translate

/**
 * Lenient UTF-8 decode: each malformed byte or out-of-range code point becomes U+FFFD
 * instead of failing the whole string.
 *
 * @return the decoded text and the number of replacements made.
 */
object Utf8Lenient {

    /** The unsigned byte at [index], or -1 when [index] is at or past [limit]. */
    private fun continuationByte(limit: Int, data: ByteArray, index: Int): Int =
        if (index < limit) data[index].toInt() and 0xFF else -1

    /** A continuation byte is 10xxxxxx. */
    private fun isContinuation(b: Int): Boolean = (b and 0xC0) == 0x80

    fun decode(data: ByteArray, offset: Int, length: Int): Pair<String, Int> {
        // At most one char is produced per input byte, because four bytes give a two-char pair, so
        // length is enough capacity.
        val out = StringBuilder(length)
        val end = offset + length
        var i = offset
        var replaced = 0
        while (i < end) {
            // The mask undoes sign extension, since byte 0xE9 would otherwise read as -23.
            val b0 = data[i].toInt() and 0xFF
            // A lead byte whose continuation bytes are missing or lie past end falls to the
            // malformed branch. Only that byte is replaced, and decoding resumes at the next one.
            when {
                // ASCII
                b0 < 0x80 -> { out.append(b0.toChar()); i++ }
                // Two-byte sequence
                (b0 and 0xE0) == 0xC0 &&
                    isContinuation(continuationByte(end, data, i + 1)) -> {
                    // C3 A9 gives (0x03 shl 6) or 0x29 = 0xE9.
                    out.append((((b0 and 0x1F) shl 6) or (continuationByte(end, data, i + 1) and 0x3F)).toChar())
                    i += 2
                }
                // Three-byte sequence
                (b0 and 0xF0) == 0xE0 &&
                    isContinuation(continuationByte(end, data, i + 1)) &&
                    isContinuation(continuationByte(end, data, i + 2)) -> {
                    out.append(
                        ((b0 and 0x0F shl 12) or
                            ((continuationByte(end, data, i + 1) and 0x3F) shl 6) or
                            (continuationByte(end, data, i + 2) and 0x3F)).toChar(),
                    )
                    i += 3
                }
                // Four-byte sequence, kept only in the supplementary range
                (b0 and 0xF8) == 0xF0 &&
                    isContinuation(continuationByte(end, data, i + 1)) &&
                    isContinuation(continuationByte(end, data, i + 2)) &&
                    isContinuation(continuationByte(end, data, i + 3)) -> {
                    val cp = ((b0 and 0x07) shl 18) or
                        ((continuationByte(end, data, i + 1) and 0x3F) shl 12) or
                        ((continuationByte(end, data, i + 2) and 0x3F) shl 6) or
                        (continuationByte(end, data, i + 3) and 0x3F)
                    // Values below 0x10000 or past 0x10FFFF are replaced, and the sequence still
                    // uses up all four bytes but counts as one replacement.
                    if (cp in 0x10000..0x10FFFF) {
                        out.appendCodePoint(cp)
                    } else {
                        out.append('\uFFFD')
                        replaced++
                    }
                    i += 4
                }
                // Malformed byte: replace it and move on by one
                else -> { out.append('\uFFFD'); replaced++; i++ }
            }
        }
        return out.toString() to replaced
    }
}
