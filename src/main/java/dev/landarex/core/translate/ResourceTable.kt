package dev.landarex.core.translate

/**
 * A read-only parser for a binary Android resource table (resources.arsc).
 *
 * It collects the text of `string` entries and `array` entries, one [Text] per
 * (resource, configuration) pair. The caller decides which configurations are kept.
 * A malformed table does not throw: it degrades to "no entries" with a recorded
 * [ArscProblem], and the parts that could not be read are counted in [ArscCounts].
 */
object ResourceTable {

    const val RES_STRING_POOL_TYPE = 0x0001
    const val RES_TABLE_TYPE = 0x0002
    const val RES_TABLE_PACKAGE_TYPE = 0x0200
    const val RES_TABLE_TYPE_TYPE = 0x0201
    const val RES_TABLE_TYPE_SPEC_TYPE = 0x0202
    const val RES_TABLE_LIBRARY_TYPE = 0x0203
    const val RES_TABLE_OVERLAYABLE_TYPE = 0x0204
    const val RES_TABLE_OVERLAYABLE_POLICY_TYPE = 0x0205
    const val RES_TABLE_STAGED_ALIAS_TYPE = 0x0206

    /** A `Res_value` data type that is an index into the global string pool. */
    const val TYPE_STRING = 0x03

    /** `ResStringPool_header.flags`. */
    const val UTF8_FLAG = 0x00000100

    /** Flags of a `ResTable_type` chunk. */
    const val FLAG_SPARSE = 0x01
    const val FLAG_OFFSET16 = 0x02

    /** Flags of a table entry. */
    const val ENTRY_FLAG_COMPLEX = 0x0001
    const val ENTRY_FLAG_COMPACT = 0x0008

    /** An unused slot in a 16-bit offset table. */
    const val NO_ENTRY_16 = 0xFFFF

    /** An unused slot in a 32-bit offset table. */
    const val NO_ENTRY_32 = 0xFFFFFFFFL

    /** High bits of a map entry name that carries an array item's index in its low 16 bits. */
    private const val ARRAY_ITEM_BASE = 0x02000000L

    private const val STRING_TYPE = "string"
    private const val ARRAY_TYPE = "array"

    private const val STRING_POOL_HEADER = 28
    private const val PACKAGE_HEADER_MIN = 284
    private const val PACKAGE_NAME_UNITS = 128
    private const val TYPE_HEADER_MIN = 20

    /**
     * One translatable string.
     *
     * @property index the slot inside an `array`, or null for a plain `string`.
     */
    data class Text(
        val packageName: String,
        val type: String,
        val name: String,
        val index: Int?,
        val text: String,
    ) {
        /** `type/name` for a plain string, `type/name[index]` for an array item. */
        val resName: String
            get() = if (index == null) "$type/$name" else "$type/$name[$index]"
    }

    /** [read] converts it to a [Result]. */
    class Malformed(val problem: ArscProblem) : RuntimeException(problem.name)

    /** A little-endian reader over the table's bytes. */
    class Bytes(val data: ByteArray) {
        val size: Int get() = data.size

        fun u8(at: Long): Int {
            // Every multi-byte read goes through this check, so a read past the data throws
            // Malformed instead of an index exception.
            if (at < 0 || at >= size) throw Malformed(ArscProblem.OUT_OF_BOUNDS)
            return data[at.toInt()].toInt() and 0xFF
        }

        /**
         * Little-endian: the lower address is the low byte, so bytes 0x34 0x12 give 0x1234.
         */
        fun u16(at: Long): Int = u8(at) or (u8(at + 1) shl 8)

        /**
         * Returned as Long so values up to 0xFFFFFFFF stay non-negative and compare correctly with
         * NO_ENTRY_32.
         */
        fun u32(at: Long): Long =
            u16(at).toLong() or (u16(at + 2).toLong() shl 16)
    }

    /** A parsed chunk header. All offsets below are absolute within the table. */
    class Chunk(val start: Long, val type: Int, val headerSize: Int, val size: Long) {
        val end: Long get() = start + size
    }

    /**
     * Reads [bytes], keeping text only from configurations that [keep] accepts. Never
     * throws: a table that cannot be read is reported in [Result.unreadable].
     */
    fun read(bytes: ByteArray, keep: (ResConfig) -> Boolean = ResConfig::isDefaultOrEnglish): Result {
        val counts = ArscCounts()
        return try {
            // The counts object is created here so that a failed read still returns whatever
            // tallies were made before the failure.
            Reader(Bytes(bytes), counts, keep).table()
        } catch (fault: Malformed) {
            // Texts and packages collected before the fault are dropped; only the counts survive.
            Result(emptyList(), emptyList(), counts, unreadable = fault.problem)
        } catch (exception: RuntimeException) {
            // Any other failure degrades the same way a malformed table does.
            Result(emptyList(), emptyList(), counts, unreadable = ArscProblem.READER_FAILED)
        }
    }

    class Reader(
        private val b: Bytes,
        private val counts: ArscCounts,
        private val keep: (ResConfig) -> Boolean,
    ) {
        private var values: StringPool? = null
        private val texts = ArrayList<Text>()

        /** `ResTable_package.name` contents, in order of appearance. */
        private val packages = ArrayList<String>()

        fun table(): Result {
            // Twelve bytes is the table header: type, header size, total size and package count.
            if (b.size < 12) throw Malformed(ArscProblem.NOT_A_TABLE)
            val declaredType = b.u16(0)
            val headerSize = b.u16(2)
            val declaredSize = b.u32(4)
            if (declaredType != RES_TABLE_TYPE || headerSize < 12 || declaredSize < headerSize) {
                throw Malformed(ArscProblem.NOT_A_TABLE)
            }
            // A header that promises more bytes than the file holds is not fatal: parse the
            // body that is actually here and say so.
            if (declaredSize > b.size) counts.truncated = true
            val end = minOf(declaredSize, b.size.toLong())

            var at = headerSize.toLong()
            // Fewer than 8 trailing bytes cannot hold a chunk header and are ignored.
            while (at + 8 <= end) {
                val chunk = chunkAt(at, end)
                // A chunk that cannot be parsed gives no reliable size, so the position of the
                // next chunk is unknown and the walk stops.
                if (chunk == null) {
                    counts.skippedChunks++
                    break
                }
                when (chunk.type) {
                    // Only the first pool that parses becomes the value pool; a failed parse
                    // leaves it null, so a later pool may still take its place.
                    RES_STRING_POOL_TYPE ->
                        if (values == null) values = pool(chunk) else counts.skippedChunks++

                    RES_TABLE_PACKAGE_TYPE -> guarded { pkg(chunk) }

                    else -> counts.skippedChunks++
                }
                // chunkAt guarantees size >= headerSize >= 8, so the walk always moves forward.
                at = chunk.end
            }

            // Without a value pool no string can be resolved, so the whole table counts as
            // unreadable.
            if (values == null) throw Malformed(ArscProblem.NO_STRING_POOL)
            return Result(texts, packages, counts)
        }

        private fun pkg(chunk: Chunk) {
            // The reads below stop before byte 284: the name at 12 spans 256 bytes to 268, and the
            // key pool offset sits at 276.
            if (chunk.headerSize < PACKAGE_HEADER_MIN) throw Malformed(ArscProblem.SHORT_HEADER)

            // `name` is up to 128 UTF-16 units, ended by a zero unit.
            val name = StringBuilder()
            for (unitIndex in 0 until PACKAGE_NAME_UNITS) {
                // Each UTF-16 unit is appended as is; surrogate pairs are not checked.
                val unit = b.u16(chunk.start + 12 + unitIndex * 2L)
                if (unit == 0) break
                name.append(unit.toChar())
            }

            packages.add(name.toString())

            // Both pool offsets are relative to the package chunk start, matching the absolute
            // child starts compared below.
            val typeStrings = chunk.start + b.u32(chunk.start + 268)
            val keyStringsAt = chunk.start + b.u32(chunk.start + 276)
            // The type id offset, present only in a header long enough to carry it.
            val typeOffset = if (chunk.headerSize >= 288) b.u32(chunk.start + 284).toInt() else 0

            var keyStrings: StringPool? = null
            var typeStringsPool: StringPool? = null
            var seenTypeStrings = 0

            var at = chunk.start + chunk.headerSize
            while (at + 8 <= chunk.end) {
                val child = chunkAt(at, chunk.end)
                if (child == null) {
                    counts.skippedChunks++
                    break
                }
                when (child.type) {
                    RES_STRING_POOL_TYPE -> {
                        val parsed = pool(child)
                        when (child.start) {
                            // Match pools by the offsets the header declares first; otherwise
                            // the first pool is the type strings and the next the key strings.
                            typeStrings -> typeStringsPool = parsed
                            keyStringsAt -> keyStrings = parsed
                            else -> when {
                                // seenTypeStrings also counts pools that failed to parse, so the
                                // fallback applies only to the very first pool.
                                seenTypeStrings == 0 && typeStringsPool == null -> typeStringsPool = parsed
                                // An unmatched pool after the key pool is parsed but otherwise
                                // ignored.
                                keyStrings != null -> counts.skippedChunks++
                                else -> keyStrings = parsed
                            }
                        }
                        seenTypeStrings++
                    }

                    RES_TABLE_TYPE_TYPE -> {
                        val foundKeys = keyStrings
                        val foundTypes = typeStringsPool
                        // Without both pools neither the type nor its entries can be named.
                        if (foundKeys == null || foundTypes == null) {
                            counts.skippedChunks++
                        } else {
                            guarded { type(child, name.toString(), foundTypes, foundKeys, typeOffset) }
                        }
                    }

                    // Known chunk types that carry no text are counted apart from unknown ones.
                    RES_TABLE_TYPE_SPEC_TYPE, RES_TABLE_LIBRARY_TYPE,
                    RES_TABLE_OVERLAYABLE_TYPE, RES_TABLE_OVERLAYABLE_POLICY_TYPE,
                    RES_TABLE_STAGED_ALIAS_TYPE,
                    -> counts.otherChunks++

                    else -> counts.skippedChunks++
                }
                at = child.end
            }
        }

        private fun type(chunk: Chunk, packageName: String, types: StringPool, keys: StringPool, typeOffset: Int) {
            if (chunk.headerSize < TYPE_HEADER_MIN) throw Malformed(ArscProblem.SHORT_HEADER)

            // The type id is 1-based and shifted by the package's type id offset; the plain
            // index is tried when the shifted one names nothing.
            val id = b.u8(chunk.start + 8) - 1
            // A negative or too-large index yields null from the pool, which falls through to the
            // next lookup.
            val name = types[id - typeOffset] ?: types[id] ?: throw Malformed(ArscProblem.UNNAMED_TYPE)
            // Other types return before their configuration is read, so they are counted neither
            // as kept nor as skipped.
            if (name != STRING_TYPE && name != ARRAY_TYPE) return

            val flags = b.u8(chunk.start + 9)
            val sparse = flags and FLAG_SPARSE != 0
            val offset16 = flags and FLAG_OFFSET16 != 0
            val entryCount = b.u32(chunk.start + 12)
            val entriesStart = chunk.start + b.u32(chunk.start + 16)

            // The configuration fills the rest of the header after its first 20 bytes.
            val config = ResConfig.read(b.data, chunk.start + 20, chunk.headerSize - 20L)
            if (!keep(config)) {
                counts.configsSkipped++
                return
            }
            counts.configsKept++

            // The offset table sits between the end of the header and entriesStart; entry
            // offsets are relative to entriesStart.
            val offsetsStart = chunk.start + chunk.headerSize
            if (entriesStart > chunk.end || entriesStart < offsetsStart) {
                throw Malformed(ArscProblem.OUT_OF_BOUNDS)
            }

            // Sparse slots are always 4 bytes, even when FLAG_OFFSET16 is also set.
            val slotSize = if (sparse) 4L else if (offset16) 2L else 4L
            // The offset table must fit before entriesStart; for example, 10 entries of 4-byte
            // slots need 40 bytes.
            if (entryCount < 0L || entryCount * slotSize > entriesStart - offsetsStart) {
                throw Malformed(ArscProblem.COUNT_TOO_LARGE)
            }

            for (index in 0 until entryCount) {
                val table = offsetsStart + index * slotSize

                val offset: Long = if (sparse) {
                    // `{ uint16 idx; uint16 offset / 4 }`: only the offset is used.
                    b.u16(table + 2) * 4L
                } else if (offset16) {
                    // `uint16` in units of 4, where 0xFFFF is no entry.
                    val raw = b.u16(table)
                    if (raw == NO_ENTRY_16) -1L else raw * 4L
                } else {
                    val raw = b.u32(table)
                    if (raw == NO_ENTRY_32) -1L else raw
                }

                // -1 marks an empty slot.
                if (offset < 0) continue

                // A bad entry is skipped on its own; the rest of the chunk is still read.
                try {
                    entry(entriesStart + offset, chunk.end, packageName, name, keys)
                } catch (fault: Malformed) {
                    counts.skippedEntries++
                }
            }
        }

        private fun entry(at: Long, end: Long, packageName: String, type: String, keys: StringPool) {
            // The entry header is 8 bytes: size, flags and a 32-bit key index.
            if (at + 8 > end) throw Malformed(ArscProblem.OUT_OF_BOUNDS)
            val size = b.u16(at)
            val flags = b.u16(at + 2)

            if (flags and ENTRY_FLAG_COMPACT != 0) {
                // Compact entry: the key index in the first word, the data type in the
                // flags' top byte and the data in the next word.
                val key = keys[b.u16(at)]
                    ?: throw Malformed(ArscProblem.BAD_KEY)
                // The data type is the top byte of the 16-bit flags.
                value(packageName, type, key, null, flags ushr 8, b.u32(at + 4))
                return
            }

            val key = keys[toIntOrBad(b.u32(at + 4))] ?: throw Malformed(ArscProblem.BAD_KEY)

            // size covers the whole entry header, and the value starts right after it.
            if (size < 8 || at + size > end) throw Malformed(ArscProblem.OUT_OF_BOUNDS)
            val valueAt = at + size

            if (flags and ENTRY_FLAG_COMPLEX == 0) {
                // A `Res_value` follows the entry header: the data type is its fourth byte,
                // the data the word after it.
                if (valueAt + 8 > end) throw Malformed(ArscProblem.OUT_OF_BOUNDS)
                // A Res_value is a 16-bit size, a reserved byte, the type byte and a 32-bit data
                // word.
                value(packageName, type, key, null, b.u8(valueAt + 3), b.u32(valueAt + 4))
                return
            }

            // A map entry: `count` 12-byte pairs of a name and a `Res_value`. A name shaped
            // like ARRAY_ITEM_BASE carries the item's index; otherwise the position is used.
            if (size < 16) throw Malformed(ArscProblem.SHORT_HEADER)
            val pairs = b.u32(at + 12)
            // pairs is at most 0xFFFFFFFF, so pairs * 12 cannot overflow a Long.
            if (pairs * 12 > end - valueAt) throw Malformed(ArscProblem.COUNT_TOO_LARGE)
            for (item in 0 until pairs) {
                val pair = valueAt + item * 12
                val pairName = b.u32(pair)
                val index: Int? =
                    if (pairName and 0xFFFF0000L == ARRAY_ITEM_BASE) (pairName and 0xFFFF).toInt() else item.toInt()
                // Within a pair, the Res_value starts at +4, so its type byte is at +7 and its
                // data at +8.
                value(packageName, type, key, index, b.u8(pair + 7), b.u32(pair + 8))
            }
        }

        /** Keeps text from string-typed values and counts everything else. A plain string
         * has no [index]; an array item always has one. */
        private fun value(packageName: String, type: String, key: String, index: Int?, dataType: Int, data: Long) {
            // A shape that does not match its type is dropped without being counted.
            if (type == STRING_TYPE && index != null) return
            if (type == ARRAY_TYPE && index == null) return

            if (dataType != TYPE_STRING) {
                counts.notText++
                return
            }

            // A value read before any global pool is found resolves to null and is counted as a
            // bad string.
            val text = values?.get(toIntOrBad(data))
            if (text != null) {
                if (index == null) counts.strings++ else counts.arrayItems++
                texts.add(Text(packageName, type, key, index, text))
            } else {
                counts.badStrings++
            }
        }

        /** A value that does not fit an Int becomes -1, which no pool resolves. */
        private fun toIntOrBad(data: Long): Int =
            if (data in 0..Int.MAX_VALUE.toLong()) data.toInt() else -1

        private fun chunkAt(at: Long, limit: Long): Chunk? {
            if (at < 0 || at + 8 > limit) return null
            val type = b.u16(at)
            val headerSize = b.u16(at + 2)
            val size = b.u32(at + 4)
            // Rejecting a size smaller than the header guarantees forward progress and keeps the
            // chunk inside its parent.
            if (headerSize < 8 || size < headerSize || at + size > limit) return null
            return Chunk(at, type, headerSize, size)
        }

        private fun pool(chunk: Chunk): StringPool? =
            try {
                StringPool.of(b, chunk, counts)
            } catch (fault: Malformed) {
                counts.skippedChunks++
                null
            }

        private inline fun guarded(block: () -> Unit) {
            try { block() } catch (fault: Malformed) { counts.skippedChunks++ }
        }
    }

    /**
     * A string pool chunk whose strings are decoded on demand and cached.
     */
    class StringPool private constructor(
        private val bytes: Bytes,
        private val chunk: Chunk,
        private val count: Int,
        private val utf8: Boolean,
        private val stringsAt: Long,
        private val offsetsAt: Long,
        private val counts: ArscCounts,
    ) {
        /**
         * Failures are cached as null so that an undecodable string is not decoded again.
         */
        private val cache = HashMap<Int, String?>()

        companion object {
            fun of(b: Bytes, chunk: Chunk, counts: ArscCounts): StringPool {
                if (chunk.headerSize < STRING_POOL_HEADER) throw Malformed(ArscProblem.SHORT_HEADER)

                val strings = b.u32(chunk.start + 8)
                val flags = b.u32(chunk.start + 16)
                val stringsStart = b.u32(chunk.start + 20)
                val offsetsStart = chunk.start + chunk.headerSize

                // The offset table must fit in the chunk. The divide form cannot itself overflow.
                if (strings > (chunk.end - offsetsStart) / 4) {
                    throw Malformed(ArscProblem.COUNT_TOO_LARGE)
                }
                // stringsStart must lie within the chunk's declared size.
                if (stringsStart > chunk.size) throw Malformed(ArscProblem.OUT_OF_BOUNDS)

                return StringPool(
                    bytes = b,
                    chunk = chunk,
                    count = strings.toInt(),
                    utf8 = flags and UTF8_FLAG.toLong() != 0L,
                    stringsAt = chunk.start + stringsStart,
                    offsetsAt = offsetsStart,
                    counts = counts,
                )
            }
        }

        /**
         * Null for an index out of range or a string that cannot be decoded, rather than
         * an exception.
         */
        operator fun get(index: Int): String? {
            if (index !in 0 until count) return null
            // containsKey is needed because a cached null is a real result.
            if (cache.containsKey(index)) return cache[index]
            val decoded = try {
                // String offsets are relative to stringsAt.
                val offset = bytes.u32(offsetsAt + index * 4L)
                decode(stringsAt + offset)
            } catch (fault: Malformed) {
                null
            }
            cache[index] = decoded
            return decoded
        }

        private fun decode(at: Long): String {
            if (at >= chunk.end) throw Malformed(ArscProblem.OUT_OF_BOUNDS)
            return if (utf8) decodeUtf8(at) else decodeUtf16(at)
        }

        private fun decodeUtf16(at: Long): String {
            var length = bytes.u16(at).toLong()
            var data = at + 2
            // A set high bit extends the length to 31 bits: 0x8001 followed by 0x0002 gives (1 <<
            // 16) | 2 = 65538 units.
            if (length and 0x8000L != 0L) {
                length = ((length and 0x7FFFL) shl 16) or bytes.u16(data).toLong()
                data += 2
            }
            if (data + length * 2 > chunk.end) throw Malformed(ArscProblem.OUT_OF_BOUNDS)
            // The length is in UTF-16 units, and the terminator is not read.
            return String(CharArray(length.toInt()) { bytes.u16(data + it * 2L).toChar() })
        }

        private fun decodeUtf8(at: Long): String {
            // Two lengths precede the bytes: the character count, then the byte count.
            // Only the byte count is used.
            val afterCharacters = at + if (bytes.u8(at) and 0x80 != 0) 2 else 1
            var length = bytes.u8(afterCharacters).toLong()
            var data = afterCharacters + 1
            if (length and 0x80L != 0L) {
                // Example: 0x81 followed by 0x05 gives 0x105 = 261 bytes.
                length = ((length and 0x7FL) shl 8) or bytes.u8(data).toLong()
                data += 1
            }
            if (data + length > chunk.end) throw Malformed(ArscProblem.OUT_OF_BOUNDS)

            val decoded = Utf8Lenient.decode(bytes.data, data.toInt(), length.toInt())
            // Undecodable bytes are counted while the rest of the string is still returned.
            counts.badCharacters += decoded.second
            return decoded.first
        }
    }

    /**
     * The result of reading a table.
     *
     * @property unreadable non-null when [read] gave up on the file outright; both lists
     *   are then empty.
     */
    data class Result(
        val texts: List<Text>,
        val packages: List<String>,
        val counts: ArscCounts,
        val unreadable: ArscProblem? = null,
    )
}
