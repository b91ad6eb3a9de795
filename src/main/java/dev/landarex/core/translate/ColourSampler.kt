package dev.landarex.core.translate

import kotlin.math.max
import kotlin.math.min

/**
 * The pixel work behind label recolouring: the backing and ink of a label, where its text
 * sits, and how much room there is around it.
 */
internal object ColourSampler {

    /** Width of the band read around a box. */
    const val BAND_PX = 6

    /** How far outside a box its own edge reaches. */
    private const val BOX_EDGE_PX = 1

    /** Packs four 4-bit channels into one bucket index. */
    private const val BUCKETS = 16 * 16 * 16

    /** How much of a rounded shape's corner is trimmed off its radius. */
    private const val CURVE_EDGE_PX = 1.0f

    /** How close to a box's side text has to come to be checked beyond it. */
    private const val EDGE_PX = 2

    /** How many pixels back a walk compares each new pixel against. */
    private const val EDGE_WINDOW_PX = 3

    /** The dominant colour has to make up this much of a box for the box to read as a fill. */
    private const val FILLED_SHARE = 0.55f

    /** Distance from the dominant colour within which a pixel still counts as the fill. */
    private const val FILL_TOLERANCE = 80

    /** Ink that reads on a dark backing. */
    const val INK_ON_DARK = 0xFFF5F5F5.toInt()

    /** Ink that reads on a light backing. */
    const val INK_ON_LIGHT = 0xFF151515.toInt()

    /**
     * These are the 0.299, 0.587 and 0.114 luma weights, scaled by 1000 to stay in integers.
     */
    private const val LUMA_BLUE = 114
    private const val LUMA_GREEN = 587
    private const val LUMA_MIDDLE = 128
    private const val LUMA_RED = 299
    private const val LUMA_SCALE = 1000

    /** How dense a row may be, against the main line's average, to still count as a mark on it. */
    private const val MARK_DENSITY = 1.5f

    /** How far around a pixel a mark keeps it from being read. */
    private const val MARK_EDGE_PX = 1

    /** How much of the ink's distance from the backing counts as a mark. */
    const val MARK_SHARE = 0.5f

    /** How far a walk may drift from the colour it started on. */
    private const val MAX_DRIFT = 128

    /** How many fills inside fills are followed. */
    private const val MAX_NESTING = 2

    /** Fewest pixels the band around a box needs before its colour is trusted. */
    const val MIN_BAND_PIXELS = 24

    /** Smallest colour distance that counts as a difference at all. */
    const val MIN_CONTRAST = 40

    /** Fewest pixels of ink a label needs. */
    private const val MIN_INK_PIXELS = 3

    /** Fewest pixels a ring around a box needs before its colour is trusted. */
    private const val MIN_RING_PIXELS = 8

    /** Thinnest ring read around a box. */
    private const val MIN_RING_PX = 2

    /** Smallest side a shape can have. */
    private const val MIN_SHAPE_PX = 4

    /** Fewest colour changes a strip needs to read as texture. */
    private const val MIN_TEXTURE_CHANGES = 2

    /** Fewest readings a strip needs before it is judged as texture. */
    private const val MIN_TEXTURE_PIXELS = 32

    private const val OPAQUE = 0xFF000000.toInt()

    private const val PERCENT_SQUARED = 100

    /** How many of a label's heights a plain area may grow up or down. */
    private const val PLAIN_LINES = 3

    /** Gap left between a box and a probe beside it. */
    private const val PROBE_GAP_PX = 1

    /** Width of a probe beside a box. */
    private const val PROBE_PX = 3

    /** How far around a label exclusions are taken into account. */
    const val REACH_PX = 16

    /** The ring around a box is this fraction of its shorter side. */
    private const val RING_FRACTION = 4

    /** Gap left between a box and the ring read around it. */
    private const val RING_GAP_PX = 2

    /** How many lines across a box the room is measured along. */
    private const val ROOM_LINES = 5

    /** Colour distance within which two pixels count as the same surface. */
    const val SAME_BACKGROUND = 24

    /** How many corners have to differ from the fill for the box to frame a shape. */
    private const val SHAPE_CORNERS = 3

    /** How far from the backing a walk may start. */
    private const val START_TOLERANCE = 64

    /** The share, squared and in percent, of the strongest contrast that counts as ink. */
    private const val STRONGEST_PERCENT_SQUARED = 36

    /** Share of readings that have to change for a strip to read as texture. */
    const val TEXTURE_SHARE = 0.02f

    /**
     * Exclusions are always skipped. With a shape, only the inside of its rounded outline is read.
     */
    class Mask(val excluded: List<PxRect>, val shape: PxRect?) {
        /**
         * A radius of half the shorter side makes a pill of a long shape.
         */
        private val radius: Float = if (shape != null) min(shape.width, shape.height) / 2.0f else 0.0f
        /**
         * The inner radius is clamped at zero for tiny shapes.
         */
        private val inner: Float = max(0.0f, radius - CURVE_EDGE_PX)

        /**
         * Worked example for a 10×20 shape, where the radius is 5 and the inner radius is 4. The
         * pixel at dx=1, dy=1 gives cx=cy=3.5 and 24.5 > 16, so it is skipped. At dx=3, dy=3 it
         * gives 4.5 ≤ 16, so it is read.
         */
        fun skips(x: Int, y: Int): Boolean {
            if (excluded.any { it.contains(x, y) }) return true
            val inFill = shape ?: return false
            if (!inFill.contains(x, y)) return true
            // The shape's rim and whatever lies outside its rounded corners are skipped.
            val dx = min(x - inFill.left, inFill.right - 1 - x)
            val dy = min(y - inFill.top, inFill.bottom - 1 - y)
            if (dx == 0 || dy == 0) return true
            // Only pixels within a radius of two sides at once can fall outside the rounded
            // corner.
            if (dx >= radius || dy >= radius) return false
            // These are offsets from the corner circle's centre, measured at the pixel's middle.
            val cx = radius - dx - 0.5f
            val cy = radius - dy - 0.5f
            return cx * cx + cy * cy > inner * inner
        }
    }

    class Histogram {
        private var total = 0
        private val count = IntArray(BUCKETS)
        private val redSum = LongArray(BUCKETS)
        private val greenSum = LongArray(BUCKETS)
        private val blueSum = LongArray(BUCKETS)

        fun add(argb: Int) {
            val r = (argb shr 16) and 0xFF
            val g = (argb shr 8) and 0xFF
            val b = argb and 0xFF
            // The bucket index is the top four bits of red, green and blue, and alpha is ignored.
            // For 0xFF8040 this is (15 shl 8) or (8 shl 4) or 4, which is 3972.
            val bucket = ((r shr 4) shl 8) or ((g shr 4) shl 4) or (b shr 4)
            count[bucket]++
            redSum[bucket] += r
            greenSum[bucket] += g
            blueSum[bucket] += b
            total++
        }

        /**
         * The average colour of the busiest bucket, or null when there were fewer than [minimum]
         * pixels to judge from.
         */
        fun dominant(minimum: Int): Int? {
            if (total < minimum) return null
            var best = 0
            // A strict comparison sends ties to the lowest bucket index.
            for (b in 1 until BUCKETS) if (count[b] > count[best]) best = b
            // This is reached only when nothing was added and minimum is zero or less.
            if (count[best] == 0) return null
            val n = count[best].toLong()
            val r = (redSum[best] / n).toInt()
            val g = (greenSum[best] / n).toInt()
            val blue = (blueSum[best] / n).toInt()
            // The result is always opaque, whatever alpha the pixels had.
            return OPAQUE or (r shl 16) or (g shl 8) or blue
        }
    }

    /**
     * extent has exclusive right and bottom. pitch is null for a single line.
     */
    class Found(val extent: PxRect, val lines: Int, val pitch: Int?)

    /**
     * from, to and lineTops are row offsets from the box top, and to is inclusive.
     */
    class Rows(val from: Int, val to: Int, val lineTops: List<Int>)

    /** The four corner pixels of the box. */
    private fun corners(area: PixelRegion, box: PxRect): List<Int> {
        return listOf(
            area.at(box.left, box.top),
            area.at(box.right - 1, box.top),
            area.at(box.left, box.bottom - 1),
            area.at(box.right - 1, box.bottom - 1),
        )
    }

    /** The dominant colour of [box], leaving out [excluding] and whatever [mask] skips. */
    private fun dominant(
        area: PixelRegion,
        box: PxRect,
        excluding: PxRect?,
        mask: Mask,
        minimum: Int = 1,
    ): Int? {
        val histogram = Histogram()
        for (y in box.top until box.bottom) {
            for (x in box.left until box.right) {
                if (excluding != null && excluding.contains(x, y)) continue
                if (mask.skips(x, y)) continue
                histogram.add(area.at(x, y))
            }
        }
        return histogram.dominant(minimum)
    }

    /** The dominant colour of a box and the share of its pixels that are close to it. */
    private fun fillOf(region: PixelRegion, box: PxRect, mask: Mask): Pair<Int, Float>? {
        val histogram = Histogram()
        for (y in box.top until box.bottom) {
            for (x in box.left until box.right) {
                if (!mask.skips(x, y)) histogram.add(region.at(x, y))
            }
        }
        val fill = histogram.dominant(1) ?: return null
        var counted = 0
        var matching = 0
        for (y in box.top until box.bottom) {
            for (x in box.left until box.right) {
                if (mask.skips(x, y)) continue
                counted++
                if (distanceSquared(region.at(x, y), fill) <= FILL_TOLERANCE * FILL_TOLERANCE) matching++
            }
        }
        val share = if (counted == 0) 0.0f else matching.toFloat() / counted
        return fill to share
    }

    /** The dominant colour among the pixels that stand out most from [backing]. */
    private fun inkColour(
        region: PixelRegion,
        box: PxRect,
        backing: Int,
        mask: Mask,
    ): Int? {
        val contrast = maxDistanceSquared(region, box, backing, mask)
        if (contrast == 0) return null
        // This is 36% of the squared contrast, which is 60% of the distance. A contrast of 10000
        // (distance 100) gives 3600 (distance 60).
        val ink = contrast * STRONGEST_PERCENT_SQUARED / PERCENT_SQUARED
        val histogram = Histogram()
        for (y in box.top until box.bottom) {
            for (x in box.left until box.right) {
                if (mask.skips(x, y)) continue
                val colour = region.at(x, y)
                if (distanceSquared(colour, backing) < ink) continue
                histogram.add(colour)
            }
        }
        return histogram.dominant(1)
    }

    /**
     * Where the ink of a box lies: the rows of its text block and the widest group of columns
     * within them, with the number of lines and the distance between the first two.
     */
    private fun inkExtent(
        area: PixelRegion,
        box: PxRect,
        background: Int,
        inkDistance: Int,
        mask: Mask,
    ): Found? {
        val rows = IntArray(box.height)
        var pixels = 0
        for (y in box.top until box.bottom) {
            for (x in box.left until box.right) {
                if (mask.skips(x, y)) continue
                if (distanceSquared(area.at(x, y), background) >= inkDistance) {
                    rows[y - box.top]++
                    pixels++
                }
            }
        }
        if (pixels < MIN_INK_PIXELS) return null
        val rowRun = textRows(rows) ?: return null
        val top = box.top + rowRun.from
        val bottom = box.top + rowRun.to
        val lines = rowRun.lineTops.size

        val columns = IntArray(box.width)
        // The range is inclusive because rowRun.to is the last inked row.
        for (y in top..bottom) {
            for (x in box.left until box.right) {
                if (mask.skips(x, y)) continue
                if (distanceSquared(area.at(x, y), background) >= inkDistance) columns[x - box.left]++
            }
        }
        // This is the average height per line. A 30-row block of 2 lines gives 15.
        val columnRun = textColumns(columns, (bottom - top + 1) / lines) ?: return null

        // Adding 1 turns the inclusive last column and row into exclusive right and bottom.
        val extent = PxRect(box.left + columnRun.first, top, box.left + columnRun.second + 1, bottom + 1)
        val pitch = if (lines >= 2) rowRun.lineTops[1] - rowRun.lineTops[0] else null
        return Found(extent, lines, pitch)
    }

    /** Pixels of ink in [box], outside [excluded], that are nearer [ink] than [background] when an ink is known. */
    private fun inkIn(
        region: PixelRegion,
        box: PxRect,
        background: Int,
        ink: Int?,
        inkDistance: Int,
        excluded: List<PxRect>,
    ): Int {
        // Clipping keeps probes outside the region from being read.
        val clipped = box.intersect(region.area) ?: return 0
        var count = 0
        for (y in clipped.top until clipped.bottom) {
            for (x in clipped.left until clipped.right) {
                if (excluded.any { it.contains(x, y) }) continue
                val pixel = region.at(x, y)
                // With a known ink, a pixel must also be nearer that ink than the backing, so
                // other contrasting colours are not counted.
                if (distanceSquared(pixel, background) >= inkDistance &&
                    (ink == null || distanceSquared(pixel, ink) < distanceSquared(pixel, background))
                ) {
                    count++
                }
            }
        }
        return count
    }

    /** Whether most corners of the box differ from its fill, so the box frames a shape. */
    private fun isShape(region: PixelRegion, box: PxRect, background: Int): Boolean =
        box.width >= MIN_SHAPE_PX && box.height >= MIN_SHAPE_PX &&
            corners(region, box).count { distanceSquared(it, background) >= MIN_CONTRAST * MIN_CONTRAST } >= SHAPE_CORNERS

    /** Whether the strips above and below the box both vary like texture. */
    private fun isTexture(
        region: PixelRegion,
        box: PxRect,
        background: Int,
        markSquared: Int,
        mask: Mask,
        within: PxRect,
    ): Boolean {
        // The depth is the larger of 2 and a quarter of the shorter side. A 40×12 box gives 3.
        val depth = max(MIN_RING_PX, min(box.height, box.width) / RING_FRACTION)
        val edge = box.expand(EDGE_PX)
        val above = PxRect(edge.left, edge.top - depth, edge.right, edge.top)
        val below = PxRect(edge.left, edge.bottom, edge.right, edge.bottom + depth)
        return vary(region, above, background, markSquared, mask, within) &&
            vary(region, below, background, markSquared, mask, within)
    }

    /** Every line between [start] and [end], or [ROOM_LINES] of them spread evenly when there are more. */
    private fun lines(start: Int, end: Int): List<Int> =
        if (end - start <= ROOM_LINES) {
            (start until end).toList()
        } else {
            (0 until ROOM_LINES).map { start + (end - 1 - start) * it / (ROOM_LINES - 1) }
        }

    /** How far from the backing a pixel has to be, squared, to count as a mark. */
    private fun markSquared(region: PixelRegion, box: PxRect, background: Int, ink: Int?, mask: Mask): Int {
        val distance = ink?.let { distanceSquared(it, background) }
            ?: maxDistanceSquared(region, box, background, mask)
        // Half the ink's distance, squared, is a quarter of it. 10000 gives 2500, with a floor of
        // 1600.
        return max(MIN_CONTRAST * MIN_CONTRAST, (distance * MARK_SHARE * MARK_SHARE).toInt())
    }

    private fun maxDistanceSquared(
        region: PixelRegion,
        area: PxRect,
        background: Int,
        mask: Mask,
    ): Int {
        var max = 0
        for (y in area.top until area.bottom) {
            for (x in area.left until area.right) {
                if (mask.skips(x, y)) continue
                max = maxOf(max, distanceSquared(region.at(x, y), background))
            }
        }
        return max
    }

    /** The shape a box frames, found against the colour most of its corners share. */
    private fun nodeShape(area: PixelRegion, box: PxRect, background: Int, mask: Mask): PxRect? {
        // Only corners that differ from the backing by at least 40 are used.
        val outline = corners(area, box).filter { distanceSquared(it, background) >= MIN_CONTRAST * MIN_CONTRAST }
        // The most frequent exact colour among those corners is the outline. This returns null
        // when no corner differs.
        val inner = outline.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: return null
        // The shape is the pixels nearer the backing than the outline colour.
        return shapeExtent(area, box, background, inner, mask)
    }

    /** The area around [box] that stays the colour of [background] and clear of [exclusions]. */
    private fun plainArea(region: PixelRegion, box: PxRect, background: Int, exclusions: List<PxRect>): PxRect {
        val screen = region.area
        // Returns the box unchanged when its 2-pixel grown edge is off screen.
        val start = box.expand(EDGE_PX).intersect(screen) ?: return box
        val tolerance = SAME_BACKGROUND * SAME_BACKGROUND

        fun plain(left: Int, top: Int, right: Int, bottom: Int): Boolean {
            if (left < screen.left || top < screen.top || right > screen.right || bottom > screen.bottom) return false
            val strip = PxRect(left, top, right, bottom)
            // Any exclusion touching the strip stops growth.
            if (exclusions.any { it.intersects(strip) }) return false
            for (y in top until bottom) {
                for (x in left until right) {
                    if (distanceSquared(region.at(x, y), background) > tolerance) return false
                }
            }
            return true
        }

        var left = start.left
        var right = start.right
        var top = start.top
        var bottom = start.bottom
        // Sideways growth has no limit. Vertical growth follows, so each new row must be plain
        // across the widened span.
        while (plain(left - 1, top, left, bottom)) left--
        while (plain(right, top, right + 1, bottom)) right++
        val reach = box.height * PLAIN_LINES
        var up = 0
        while (up < reach && plain(left, top - 1, right, top)) {
            top--
            up++
        }
        var down = 0
        while (down < reach && plain(left, bottom, right, bottom + 1)) {
            bottom++
            down++
        }
        return PxRect(left, top, right, bottom)
    }

    /** The dominant colour of a ring just outside the box. */
    private fun ringAround(region: PixelRegion, box: PxRect, mask: Mask): Int? {
        // A 40×12 box gets a ring 3 pixels deep, starting 2 pixels out. The 2-pixel gap is left
        // out.
        val depth = max(MIN_RING_PX, min(box.height, box.width) / RING_FRACTION)
        val inner = box.expand(RING_GAP_PX)
        val ring = inner.expand(depth).intersect(region.area) ?: return null
        return dominant(region, ring, inner, mask, MIN_RING_PIXELS)
    }

    /** How far the backing runs out from each side of the box before something ends it. */
    private fun room(
        area: PixelRegion,
        box: PxRect,
        background: Int,
        mask: Mask,
    ): PxRect {
        val screen = area.area
        val margin = MAX_NESTING
        var left = screen.left
        var right = screen.right
        // The tightest of the sampled lines bounds each side.
        for (y in lines(box.top, box.bottom)) {
            val near = walk(area, mask, box.left - margin, y, -1, 0, background)
            // The last matching pixel is start - near + 1. With start = box.left - 2 and near = 5,
            // that gives box.left - 6. With near = 0 the value lands inside the box, and the final
            // min clamps it.
            left = maxOf(left, box.left - margin - near + 1)
            right = minOf(right, box.right + margin - 1 + walk(area, mask, box.right + margin - 1, y, 1, 0, background))
        }
        var top = screen.top
        var bottom = screen.bottom
        for (x in lines(box.left, box.right)) {
            val near = walk(area, mask, x, box.top - margin, 0, -1, background)
            top = maxOf(top, box.top - margin - near + 1)
            bottom = minOf(bottom, box.bottom + margin - 1 + walk(area, mask, x, box.bottom + margin - 1, 0, 1, background))
        }
        // The room always holds the box itself.
        return PxRect(
            min(left, box.left),
            min(top, box.top),
            max(right, box.right),
            max(bottom, box.bottom),
        )
    }

    /**
     * Gives the maximal runs of non-zero counts as inclusive index pairs. For [0,3,1,0,2] this is
     * (1,2) and (4,4).
     */
    private fun runs(counts: IntArray): List<Pair<Int, Int>> {
        val runs = ArrayList<Pair<Int, Int>>()
        var start = -1
        for (i in counts.indices) {
            if (counts[i] > 0) {
                if (start < 0) start = i
            } else if (start >= 0) {
                runs.add(start to i - 1)
                start = -1
            }
        }
        if (start >= 0) runs.add(start to counts.size - 1)
        return runs
    }

    /** Whether ink continues past a side of [box] that the text comes close to. */
    private fun runsPast(
        area: PixelRegion,
        box: PxRect,
        inner: PxRect,
        background: Int,
        ownInk: Int?,
        mask: Mask,
    ): Boolean {
        val darkest = ownInk?.let { distanceSquared(it, background) }
            ?: maxDistanceSquared(area, inner, background, mask)
        // This is a quarter of the strongest squared distance, with a floor of 1600.
        val inkDistance = maxOf(
            MIN_CONTRAST * MIN_CONTRAST,
            darkest / RING_FRACTION,
        )
        val horizontal = buildList {
            // Only sides the text comes within 2 pixels of are probed. Probes reach 1 to 4 pixels
            // outside the box.
            if (inner.left - box.left <= BOX_EDGE_PX * 2) {
                add(PxRect(box.left - BOX_EDGE_PX * 4, inner.top, box.left - BOX_EDGE_PX, inner.bottom))
            }
            if (box.right - inner.right <= BOX_EDGE_PX * 2) {
                add(PxRect(box.right + BOX_EDGE_PX, inner.top, box.right + BOX_EDGE_PX * 4, inner.bottom))
            }
        }
        if (horizontal.any { inkIn(area, it, background, ownInk, inkDistance, mask.excluded) >= MIN_INK_PIXELS }) return true
        val vertical = buildList {
            if (inner.top - box.top <= BOX_EDGE_PX * 2) {
                add(PxRect(inner.left, box.top - BOX_EDGE_PX * 4, inner.right, box.top - BOX_EDGE_PX))
            }
            if (box.bottom - inner.bottom <= BOX_EDGE_PX * 2) {
                add(PxRect(inner.left, box.bottom + BOX_EDGE_PX, inner.right, box.bottom + BOX_EDGE_PX * 4))
            }
        }
        return vertical.any { inkIn(area, it, background, ownInk, inkDistance, mask.excluded) >= MIN_INK_PIXELS }
    }

    /** The box around the pixels nearer [fill] than [other], or null when it is too small to be a shape. */
    private fun shapeExtent(area: PixelRegion, box: PxRect, fill: Int, other: Int, mask: Mask): PxRect? {
        var left = Int.MAX_VALUE
        var top = Int.MAX_VALUE
        var right = Int.MIN_VALUE
        var bottom = Int.MIN_VALUE
        for (y in box.top until box.bottom) {
            for (x in box.left until box.right) {
                if (mask.skips(x, y)) continue
                val pixel = area.at(x, y)
                // Pixels equally near both colours count as other.
                if (distanceSquared(pixel, fill) >= distanceSquared(pixel, other)) continue
                if (x < left) left = x
                if (x > right) right = x
                if (y < top) top = y
                if (y > bottom) bottom = y
            }
        }
        if (left > right || top > bottom) return null
        val found = PxRect(left, top, right + 1, bottom + 1)
        // A shape smaller than 4 pixels on either side returns null.
        return found.takeIf { it.width >= MIN_SHAPE_PX && it.height >= MIN_SHAPE_PX }
    }

    /** The widest group of inked columns, with gaps up to a share of the line height bridged. */
    private fun textColumns(counts: IntArray, lineHeight: Int): Pair<Int, Int>? {
        val runs = runs(counts)
        if (runs.isEmpty()) return null
        // With a line height of 15 the bridge is 9. It never drops below 4.
        val bridge = maxOf(4, lineHeight * 6 / 10)
        val gaps = ArrayList<Pair<Int, Int>>()
        var from = runs[0].first
        var to = runs[0].second
        for (next in 1 until runs.size) {
            if (runs[next].first - to - 1 <= bridge) {
                to = runs[next].second
            } else {
                gaps.add(from to to)
                from = runs[next].first
                to = runs[next].second
            }
        }
        gaps.add(from to to)
        // The widest span wins, and ties go to the leftmost.
        return gaps.maxBy { it.second - it.first }
    }

    /**
     * The block of rows around the tallest run of ink, joined with neighbouring lines and the
     * light marks beside them, and the top of each line in it.
     */
    private fun textRows(counts: IntArray): Rows? {
        val runs = runs(counts)
        if (runs.isEmpty()) return null
        // The longest run is the main line, and ties go to the topmost.
        val main = runs.indices.maxBy { runs[it].second - runs[it].first }
        val height = runs[main].second - runs[main].first + 1
        // For a main run of rows 10 to 29, height is 20 and markGap is 6. A run of rows 0 to 7
        // sits 2 rows away and can join as a mark.
        val markGap = maxOf(2, height * 3 / 10)
        var from = runs[main].first
        var to = runs[main].second
        // A sorted set keeps tops ascending, so pitch is measured between the two topmost lines.
        val tops = sortedSetOf(runs[main].first)
        var inked = 0
        for (row in runs[main].first..runs[main].second) inked += counts[row]
        val density = inked.toFloat() / height

        fun isLine(run: Pair<Int, Int>): Boolean = (run.second - run.first + 1) * 2 >= height

        fun joins(run: Pair<Int, Int>, gap: Int): Boolean {
            fun isMark(): Boolean = (run.first..run.second).all { counts[it] <= MARK_DENSITY * density }
            // && binds tighter than ||. A line-sized run joins across a gap up to the main height.
            // Any run joins across markGap if no row in it is denser than 1.5 times the main
            // line's average.
            return isLine(run) && gap <= height || gap <= markGap && isMark()
        }

        var above = main - 1
        // Growth stops at the first run that does not join, so only an unbroken chain is taken.
        while (above >= 0 && joins(runs[above], from - runs[above].second - 1)) {
            // Only line-sized runs add a line top. Marks widen the block without adding lines.
            if (isLine(runs[above])) tops.add(runs[above].first)
            from = runs[above].first
            above--
        }
        var below = main + 1
        while (below < runs.size && joins(runs[below], runs[below].first - to - 1)) {
            if (isLine(runs[below])) tops.add(runs[below].first)
            to = runs[below].second
            below++
        }
        return Rows(from, to, tops.toList())
    }

    /** The room around a box standing on texture, grown as long as no mark or exclusion is met. */
    private fun textureRoom(
        region: PixelRegion,
        box: PxRect,
        background: Int,
        ink: Int?,
        mask: Mask,
        exclusions: List<PxRect>,
        frame: PxRect,
    ): PxRect? {
        val within = frame.intersect(region.area) ?: return null
        val start = box.expand(EDGE_PX).intersect(within) ?: return null
        val mark = markSquared(region, box, background, ink, mask)
        if (!isTexture(region, box, background, mark, mask, within)) return null
        // Only exclusions are masked here, with no shape.
        val local = Mask(exclusions.filter { it.intersects(within) }, null)

        fun clear(left: Int, top: Int, right: Int, bottom: Int): Boolean {
            if (left < within.left || top < within.top || right > within.right || bottom > within.bottom) return false
            for (y in top until bottom) {
                for (x in left until right) {
                    // Growth stops at any excluded pixel or any pixel as strong as a mark.
                    if (local.skips(x, y) || distanceSquared(region.at(x, y), background) >= mark) return false
                }
            }
            return true
        }

        var left = start.left
        var right = start.right
        var top = start.top
        var bottom = start.bottom
        while (clear(left - 1, top, left, bottom)) left--
        while (clear(right, top, right + 1, bottom)) right++
        while (clear(left, top - 1, right, top)) top--
        while (clear(left, bottom, right, bottom + 1)) bottom++
        return PxRect(left, top, right, bottom).union(box)
    }

    /** Whether the unmarked pixels of [strip] change colour often enough to read as texture. */
    private fun vary(
        region: PixelRegion,
        strip: PxRect,
        background: Int,
        markSquared: Int,
        mask: Mask,
        within: PxRect,
    ): Boolean {
        val clipped = strip.intersect(within) ?: return false

        // Pixels outside within never count as marks.
        fun isMark(x: Int, y: Int): Boolean =
            within.contains(x, y) && distanceSquared(region.at(x, y), background) >= markSquared

        // A pixel is read only inside the strip, unmasked, with no mark anywhere in its 3×3
        // neighbourhood.
        fun readable(x: Int, y: Int): Boolean {
            if (!clipped.contains(x, y) || mask.skips(x, y)) return false
            for (dy in -MARK_EDGE_PX..MARK_EDGE_PX) {
                for (dx in -MARK_EDGE_PX..MARK_EDGE_PX) {
                    if (isMark(x + dx, y + dy)) return false
                }
            }
            return true
        }

        var readings = 0
        var changes = 0
        for (y in clipped.top until clipped.bottom) {
            for (x in clipped.left until clipped.right) {
                if (!readable(x, y)) continue
                // The pixel 3 to the left is preferred, and the one 3 to the right is used when
                // the left is unreadable.
                var probe = x - PROBE_PX
                if (!readable(probe, y)) {
                    probe = x + PROBE_PX
                    if (!readable(probe, y)) continue
                }
                readings++
                if (distanceSquared(region.at(x, y), region.at(probe, y)) > SAME_BACKGROUND * SAME_BACKGROUND) changes++
            }
        }
        // There must be at least 32 readings, at least 2 changes, and changes on 2% of readings.
        // 200 readings need 4 changes.
        return readings >= MIN_TEXTURE_PIXELS && changes >= MIN_TEXTURE_CHANGES && changes >= readings * TEXTURE_SHARE
    }

    /** How many steps the backing runs from ([x], [y]) in the direction ([dx], [dy]) before an edge or drift ends it. */
    private fun walk(region: PixelRegion, mask: Mask, x: Int, y: Int, dx: Int, dy: Int, background: Int): Int {
        val screen = region.area

        fun open(px: Int, py: Int): Boolean = screen.contains(px, py) && !mask.skips(px, py)

        if (!open(x, y)) return 0
        val start = region.at(x, y)
        if (distanceSquared(start, background) > START_TOLERANCE * START_TOLERANCE) return 0
        var step = 1
        while (true) {
            val px = x + dx * step
            val py = y + dy * step
            // The returned step is the first pixel that failed. So step - 1 pixels beyond the
            // start matched.
            if (!open(px, py)) return step
            val pixel = region.at(px, py)
            // The pixel is compared with the one up to three steps back, fewer on the first steps.
            // A soft gradient passes this check while a sharp edge stops the walk.
            val back = min(step, EDGE_WINDOW_PX)
            if (distanceSquared(pixel, region.at(px - dx * back, py - back * dy)) > SAME_BACKGROUND * SAME_BACKGROUND ||
                distanceSquared(pixel, start) > MAX_DRIFT * MAX_DRIFT
            ) {
                return step
            }
            step++
        }
    }

    /** The dominant colour of the band around [box], within [within]. */
    fun around(
        region: PixelRegion,
        box: PxRect,
        within: PxRect,
        exclusions: List<PxRect> = emptyList(),
    ): Int? {
        val inner = box.expand(BOX_EDGE_PX)
        val band = aroundArea(box, within)?.intersect(region.area) ?: return null
        val mask = Mask(exclusions.filter { it.intersects(band) }, null)
        return dominant(region, band, inner, mask, MIN_BAND_PIXELS)
    }

    fun aroundArea(box: PxRect, within: PxRect): PxRect? =
        box.expand(BOX_EDGE_PX).expand(BAND_PX).intersect(within)

    /** How many pixels the band around [box] holds. */
    fun bandPixels(box: PxRect, within: PxRect): Int {
        val inner = box.expand(BOX_EDGE_PX)
        val band = aroundArea(box, within) ?: return 0
        val covered = inner.intersect(band)?.let { it.width * it.height } ?: 0
        // A 20×10 box fully inside within gives a 34×24 band minus the 22×12 inner box, which is
        // 552.
        return band.width * band.height - covered
    }

    /** Squared colour distance. */
    fun distanceSquared(a: Int, b: Int): Int {
        val dr = ((a shr 16) and 0xFF) - ((b shr 16) and 0xFF)
        val dg = ((a shr 8) and 0xFF) - ((b shr 8) and 0xFF)
        val db = (a and 0xFF) - (b and 0xFF)
        // Alpha is ignored, and the maximum is 3 × 255², which is 195075.
        return dr * dr + dg * dg + db * db
    }

    /** The ink that reads on [colour]. */
    fun readableOn(colour: Int): Int {
        val luma = (((colour shr 16) and 0xFF) * LUMA_RED +
            ((colour shr 8) and 0xFF) * LUMA_GREEN +
            (colour and 0xFF) * LUMA_BLUE) / LUMA_SCALE
        // 0xFF808080 has luma 128 and gets dark ink. 0xFF7F7F7F has luma 127 and gets light ink.
        return if (luma >= LUMA_MIDDLE) INK_ON_LIGHT else INK_ON_DARK
    }

    /** The backing, ink and text layout of the label in [bounds]. */
    fun sample(
        region: PixelRegion,
        bounds: PxRect,
        exclusions: List<PxRect> = emptyList(),
        frame: PxRect? = null,
    ): LabelSample? {
        val box = bounds.intersect(region.area) ?: return null
        val reach = bounds.expand(REACH_PX)
        val mask = Mask(exclusions.filter { it.intersects(reach) }, null)
        // The whole box, text included, votes on the backing.
        var background = dominant(region, box, null, mask) ?: return null
        var inner = if (isShape(region, box, background)) {
            // When no inner shape is found, the box itself is the shape. Its rim and rounded
            // corners are still skipped.
            Mask(mask.excluded, nodeShape(region, box, background, mask) ?: box)
        } else {
            mask
        }
        val contrast = maxDistanceSquared(region, box, background, inner)
        if (contrast < MIN_CONTRAST * MIN_CONTRAST) {
            if (inner.shape == null) {
                // The ring is taken around the unclipped bounds.
                ringAround(region, bounds, inner)?.let { background = it }
            }
            return LabelSample(background, null, null)
        }
        // The ink threshold is a quarter of the squared contrast, half the distance, with a floor
        // of 1600. A contrast of 40000 gives 10000.
        var inkDistance = max(MIN_CONTRAST * MIN_CONTRAST, contrast / RING_FRACTION)
        var found = inkExtent(region, box, background, inkDistance, inner)
            ?: return LabelSample(background, null, null)

        // Text inside a fill inside the label is read against that fill instead.
        var nesting = 0
        while (nesting < MAX_NESTING) {
            nesting++
            val (fill, share) = fillOf(region, found.extent, inner) ?: break
            // The fill must cover at least 55% of the text extent and stand out from the backing
            // by the ink threshold.
            if (share < FILLED_SHARE || distanceSquared(fill, background) < inkDistance) break
            // The fill is searched for within one text height around the extent, kept inside the
            // label box.
            val near = found.extent.expand(found.extent.height).intersect(box) ?: found.extent
            val shape = shapeExtent(region, near, fill, background, inner)?.union(found.extent) ?: found.extent
            val inFill = Mask(mask.excluded, shape)
            val fillContrast = maxDistanceSquared(region, shape, fill, inFill)
            if (fillContrast < MIN_CONTRAST * MIN_CONTRAST) break
            inkDistance = max(MIN_CONTRAST * MIN_CONTRAST, fillContrast / RING_FRACTION)
            // Backing and mask move to the fill only after text is found again inside it. A failed
            // level keeps the previous reading.
            found = inkExtent(region, shape, fill, inkDistance, inFill) ?: break
            background = fill
            inner = inFill
        }

        val extent = found.extent
        // The backing is read just around the text, so a fill that fits the text tightly still
        // yields its surroundings.
        val backing = ringAround(region, extent, inner) ?: background
        val ink = inkColour(region, extent, backing, inner)
            ?.takeIf { distanceSquared(it, backing) >= MIN_CONTRAST * MIN_CONTRAST }
        // This keeps exclusions that share rows or columns with the text, not only those
        // overlapping it, since walks run along both axes.
        val crossing = exclusions.filter {
            it.top < extent.bottom && extent.top < it.bottom || it.left < extent.right && extent.left < it.right
        }
        val room = room(region, extent, backing, Mask(crossing, null))
        // Texture growth is tried only when a frame is given. The room from walks is always
        // included.
        val grown = frame?.let { textureRoom(region, extent, backing, ink, inner, exclusions, it) }?.union(room) ?: room
        return LabelSample(
            backing,
            ink,
            extent,
            grown,
            found.lines,
            found.pitch,
            runsPast(region, bounds, extent, backing, ink, mask),
            plainArea(region, extent, backing, exclusions),
            grown != room,
        )
    }

    fun samplingArea(bounds: PxRect, screen: PxRect): PxRect? = bounds.expand(REACH_PX).intersect(screen)

    /** Whether ink of colour [ink] shows just left or right of [box]. */
    fun showsBeside(
        region: PixelRegion,
        box: PxRect,
        ink: Int,
        background: Int,
        exclusions: List<PxRect> = emptyList(),
    ): Boolean {
        val inkDistance = max(MIN_CONTRAST * MIN_CONTRAST, distanceSquared(ink, background) / RING_FRACTION)
        val near = exclusions.filter { it.intersects(box.expand(PROBE_GAP_PX + PROBE_PX)) }
        // Each probe is 3 pixels wide, 1 pixel off a side, and spans the box's full height.
        val sides = listOf(
            PxRect(box.left - PROBE_GAP_PX - PROBE_PX, box.top, box.left - PROBE_GAP_PX, box.bottom),
            PxRect(box.right + PROBE_GAP_PX, box.top, box.right + PROBE_GAP_PX + PROBE_PX, box.bottom),
        )
        return sides.any { inkIn(region, it, background, ink, inkDistance, near) >= MIN_INK_PIXELS }
    }
}
