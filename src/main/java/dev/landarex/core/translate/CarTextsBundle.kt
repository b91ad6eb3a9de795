package dev.landarex.core.translate

import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.ceil

/**
 * Splits car-text TSV lines into zip parts, each holding a `bundle-info.txt` header and a
 * `car-texts.tsv` slice, so that no part's finished zip is larger than a byte limit.
 */
object CarTextsBundle {
    class Part(val zip: ByteArray, val index: Int, val of: Int, val lines: Int)

    /** Extra factor on the growth step when the biggest part is still over the limit. */
    private const val GROWTH_MARGIN = 1.1

    /** Most parts tried; if even this many don't fit, [parts] returns null. */
    const val MAX_PARTS = 20

    /**
     * Cuts [lines] into at most [parts] contiguous slices of near-equal size, counting each
     * line's length plus one for its newline; the last slice takes whatever is left.
     */
    fun cut(lines: List<String>, parts: Int): List<List<String>> {
        // Empty input still gives one empty slice, so parts always builds at least one zip and
        // maxOf has something to compare.
        if (lines.isEmpty()) return listOf(emptyList())
        var total = 0L
        for (line in lines) total += line.length + 1
        val budget = total.toDouble() / parts
        val slices = mutableListOf<MutableList<String>>()
        var current = mutableListOf<String>()
        var used = 0L
        for (line in lines) {
            current.add(line)
            used += line.length + 1
            if (used >= budget * (slices.size + 1) && slices.size < parts - 1) {
                slices += current
                current = mutableListOf()
            }
        }
        // Fewer than parts slices can come back when a few long lines pass several cut points at
        // once.
        if (current.isNotEmpty()) slices += current
        return slices
    }

    /**
     * headerBase is written first, with no separator added after it.
     */
    fun header(base: String, index: Int, of: Int, partLines: Int, from: Int, packages: Int): String =
        buildString {
            append(base)
            append("contents: car-texts.tsv (package, resource name, text; tab-separated; \\n \\r \\t \\\\ escaped)\n")
            append("part: ").append(index).append(" of ").append(of)
                .append("\nlines in this part: ").append(partLines)
                .append("\ntexts in all: ").append(from).append(", from ").append(packages).append(" packages\n")
        }

    /**
     * Zips [lines] in growing numbers of parts until the biggest finished zip fits [limit];
     * the part count grows by the overshoot ratio, at least by one. Null if no count up to
     * [MAX_PARTS] fits.
     */
    fun parts(
        lines: List<String>,
        limit: Long,
        from: Int,
        packages: Int,
        headerBase: String,
    ): List<Part>? {
        var partsCount = 1
        while (partsCount <= MAX_PARTS) {
            val cuts = cut(lines, partsCount)
            // The part total is cuts.size rather than partsCount, because cut can return fewer
            // slices than asked.
            val parts = cuts.mapIndexed { index, slice ->
                Part(zip(header(headerBase, index + 1, cuts.size, slice.size, from, packages), slice), index + 1, cuts.size, slice.size)
            }
            val biggest = parts.maxOf { it.zip.size.toLong() }
            if (biggest <= limit) return parts
            // For example, 2 parts with the biggest at 300 against a limit of 100 gives ceil(2 * 3
            // * 1.1) = 7. A small overshoot still adds at least one part.
            partsCount = minOf(
                maxOf(partsCount + 1, MAX_PARTS),
                maxOf(partsCount + 1, ceil(partsCount * (biggest.toDouble() / limit) * GROWTH_MARGIN).toInt()),
            )
        }
        return null
    }

    fun zip(header: String, lines: List<String>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("bundle-info.txt"))
            zip.write(header.toByteArray(Charsets.UTF_8))
            zip.closeEntry()
            zip.putNextEntry(ZipEntry("car-texts.tsv"))
            for (line in lines) {
                zip.write(line.toByteArray(Charsets.UTF_8))
                // One byte per newline matches the +1 that cut counts. cut balances by character
                // count, not UTF-8 bytes, so the loop in parts checks the real zipped size.
                zip.write('\n'.code)
            }
            zip.closeEntry()
        }
        return out.toByteArray()
    }
}
