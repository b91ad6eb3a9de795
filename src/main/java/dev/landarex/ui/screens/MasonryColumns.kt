package dev.landarex.ui.screens

import dev.landarex.core.present.VehicleCard

/**
 * Shortest-column masonry. Each card goes to the column with the least height so far (the first
 * such column on a tie). The assignment is cached and reused for the same cards and column count.
 */
internal class MasonryColumns {
    // The cards and column count the cached assignment was computed for.
    private var key: Pair<List<VehicleCard>, Int>? = null
    private var columnOf = IntArray(0)

    fun assign(
        cards: List<VehicleCard>,
        columns: Int,
        galleryHeights: List<Int>,
        galleryCaptionPx: Int,
    ): IntArray {
        // Heights are not part of the key, so changed heights with the same cards and column count
        // reuse the old assignment.
        if (key != (cards to columns) || columnOf.size != cards.size) {
            val acc = IntArray(columns)
            columnOf = IntArray(cards.size) { index ->
                val col = (0 until columns).minBy { acc[it] }
                // For example, heights 100, 50 and 30 in two columns go to columns 0, 1 and 1.
                acc[col] += galleryHeights[index] + galleryCaptionPx
                col
            }
            key = cards to columns
        }
        return columnOf
    }
}
