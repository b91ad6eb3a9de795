package dev.landarex.core.translate

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Places translated labels over the English labels they replace.  A translation is tried at the English size
 * and anchor first, then grown past its cover, wrapped onto more lines, shrunk, swapped for its short form, and
 * finally allowed to overflow into the label's marker room; when nothing fits the label is reported as
 * [LayoutFit.DOES_NOT_FIT].
 */
object OverlayLayout {

    /** Smallest fraction of the resting size a translation may shrink to. */
    const val MIN_SCALE = 0.60f

    /** Above this many words, rows are filled greedily instead of being balanced. */
    private const val MAX_BALANCED_WORDS = 24

    /**
     * Most rows a translation is wrapped onto.
     */
    const val MAX_LINES = 6

    /** Smallest text size, in pixels. */
    const val MIN_TEXT_PX = 8f

    /**
     * Step between candidate sizes, as a fraction of the resting size.
     */
    private const val STEP_FRACTION = 0.02f

    /** Smallest step between two candidate sizes. */
    private const val MIN_STEP_PX = 0.5f

    /** Padding beside the text, as a fraction of the text size. */
    private const val PAD_EM = 0.18f

    /**
     * Smallest padding beside the text, in pixels.
     */
    private const val MIN_PAD_PX = 2

    /**
     * Lowercase letters that reach cap height.
     */
    private const val ASCENDERS = "bdfhklt"

    /**
     * Letters that reach below the baseline.
     */
    private const val DESCENDERS = "gjpqy"

    /**
     * Cap height per pixel of text size.
     */
    private const val CAP_EM = 0.72f

    /**
     * Lowercase x-height per pixel of text size.
     */
    private const val X_HEIGHT_EM = 0.53f

    /**
     * Descender depth per pixel of text size.
     */
    private const val DESCENDER_EM = 0.21f

    /**
     * Bounds height per pixel of text size when no ink is usable.
     */
    private const val LINE_BOX_EM = 1.32f

    /**
     * Distance between successive baselines per pixel of text size.
     */
    private const val LINE_SPACING_EM = 1.17f

    /** Clear space kept between the text's frame and an obstacle. */
    const val GAP_PX = 2

    /** Pixels the ink box is expanded by to form the label's core. */
    private const val INK_FRINGE_PX = 2

    /**
     * Ink shorter than this is not used to estimate the text size.
     */
    private const val MIN_INK_HEIGHT_PX = 4

    /**
     * Centre-anchor tolerance as a fraction of the frame width.
     */
    private const val CENTRE_TOLERANCE = 0.06f

    /** Pixel floor for the centre-anchor tolerance. */
    private const val MIN_CENTRE_TOLERANCE_PX = 4f

    /**
     * Fit [spec] against the live field, its printed core, and surrounding obstacles.  Callers that share an
     * obstacle set with other labels should use [layout] instead.
     */
    fun fit(
        spec: OverlayLabelSpec,
        obstacles: List<PxRect>,
        screen: PxRect,
        measure: TextMeasure,
    ): OverlayLabelLayout = layout(listOf(spec), obstacles, screen, measure).single()

    /**
     * Infers how the English text is aligned: from its ink inside its own bounds when the ink leaves enough
     * slack there, otherwise inside [room] or, failing that, [container].
     */
    fun inferAnchor(
        bounds: PxRect,
        ink: PxRect?,
        container: PxRect,
        textSize: Float,
        room: PxRect? = null,
    ): TextAnchor {
        val bounded = ink ?: bounds
        // Ink counts as placed within its own bounds only when the bounds are at least one text
        // size wider; bounds 100 px, ink 60 px, size 20 qualifies.
        val approximate = ink != null && bounds.width - bounded.width >= textSize
        // A room only counts as the alignment field when it leaves some slack around the text.
        val routed = room?.takeIf { it.width - bounded.width >= textSize / 2f }
        val frame = if (approximate) bounds else (routed ?: container)
        val leftGap = (bounded.left - frame.left).toFloat()
        val rightGap = (frame.right - bounded.right).toFloat()
        // Example: a 100 px frame gives a tolerance of max(4, 6) = 6.
        val tolerance = maxOf(MIN_CENTRE_TOLERANCE_PX, frame.width * CENTRE_TOLERANCE)
        val centred = abs(leftGap - rightGap) <= tolerance &&
            leftGap > tolerance && rightGap > tolerance
        val halfTolerance = maxOf(MIN_CENTRE_TOLERANCE_PX, minOf(leftGap, rightGap) / 2f)
        // Example in a 100 px frame: gaps 4 and 7 fail the centred test (4 is not above 6) but
        // differ by 3, within max(4, 2), so the label is CENTER.
        val reusesVisibleCentre = approximate && abs(leftGap - rightGap) <= halfTolerance
        return when {
            centred || reusesVisibleCentre -> TextAnchor.CENTER
            // Only ink inside its own bounds with clearly more space on the left reads as END.
            approximate && leftGap > rightGap + tolerance -> TextAnchor.END
            else -> TextAnchor.START
        }
    }

    /** Fits [specs] in order; every other label's footprint is an obstacle for the one being placed. */
    fun layout(
        specs: List<OverlayLabelSpec>,
        obstacles: List<PxRect>,
        screen: PxRect,
        measure: TextMeasure,
    ): List<OverlayLabelLayout> {
        val prepared = specs.map { prepare(it, screen, measure) }
        val declared = prepared.map { it.cover }
        // Every label starts with its declared cover as footprint, so labels see earlier labels'
        // final boxes and later labels' declared covers.
        val placed = declared.toMutableList()
        return prepared.indices.map { index ->
            val item = prepared[index]
            // Obstacles and labels overlapping this label's own core are ignored.
            val currentObstacles = buildList(obstacles.size + placed.size) {
                obstacles.filterTo(this) { !it.intersects(item.core) }
                for (otherIndex in placed.indices) {
                    if (otherIndex != index && !placed[otherIndex].intersects(item.core)) {
                        add(placed[otherIndex])
                    }
                }
            }
            // A per-label face overrides the shared measure.
            val layout = place(item, currentObstacles, item.spec.face ?: measure)
            // A label that is not drawn keeps its cover as the footprint later labels avoid.
            placed[index] = if (layout.drawn) layout.box else item.cover
            layout
        }
    }

    /** Derives the label's size, padding, rectangles, anchor and text origin from its spec. */
    private fun prepare(spec: OverlayLabelSpec, screen: PxRect, measure: TextMeasure): Prepared {
        // A positive explicit text size wins; otherwise it is estimated from the English geometry.
        val resting = spec.textSizePx?.takeIf { it > 0f }
            ?: estimateTextSize(
                spec.bounds,
                spec.ink,
                spec.english,
                spec.inkLines,
                spec.linePitch,
            )
        val size = resting.coerceAtLeast(MIN_TEXT_PX)
        // Example: size 20 gives round(3.6) = 4 px; at size 8, 1.44 rounds to 1 and the 2 px floor
        // applies.
        val pad = max(MIN_PAD_PX, (size * PAD_EM).roundToInt())
        val core = spec.ink?.expand(INK_FRINGE_PX) ?: spec.bounds
        // Only the on-screen part of the core counts, when there is one.
        val liveCore = core.intersect(screen) ?: core
        // A container wholly off screen falls back to the whole screen.
        val containerSeed = spec.container.intersect(screen) ?: screen
        val declaredCover = containerSeed.union(liveCore)
        // With a room, the declared cover is cut down to room plus core, still containing the
        // core; without overlap the declared cover stands.
        val footprint = spec.room?.let { seed ->
            declaredCover.intersect(seed.union(liveCore))?.union(liveCore) ?: declaredCover
        } ?: declaredCover
        // The area the English text covers, which the translation may paint over.
        val room = if (spec.ink != null) {
            liveCore.expand(pad, pad).intersect(footprint)
                ?.union(liveCore) ?: liveCore
        } else {
            spec.bounds.intersect(footprint)?.union(liveCore) ?: liveCore
        }
        val ink = spec.ink
        // Baseline of a single ink row: its bottom, raised by the descender when the English has one.
        val bottomDescender = ink?.takeIf { spec.inkLines <= 1 }?.let { row ->
            val english = spec.english
            row.bottom - (if (english.indices.any { english[it] in DESCENDERS }) size * DESCENDER_EM else 0f)
        }
        val normalised = LabelText.normalise(spec.english)
        val visualLeft: Float; val visualRight: Float
        if (ink != null) {
            val leftRight = measure.inkSpan(normalised, size)
            visualLeft = leftRight.first; visualRight = leftRight.second
        } else { visualLeft = 0f; visualRight = 0f }
        // Advance width beyond the last ink, used to put the text end past the ink.
        val trailing = if (ink != null) measure.width(normalised, size) - visualRight else 0f
        val markerRoom = spec.plain?.intersect(screen)?.union(liveCore)
        val anchor = inferAnchor(spec.bounds, ink, spec.container, size, spec.room)
        val textStart = if (ink != null) {
            // The pen origin sits left of the ink by the measured leading inset, clamped to
            // 0..pad.
            ink.left - visualLeft.coerceIn(0f, pad.toFloat())
        } else {
            room.left + pad.toFloat()
        }
        val textEnd = if (ink != null) {
            ink.right + trailing.coerceIn(0f, pad.toFloat())
        } else {
            room.right - pad.toFloat()
        }
        val cardCentreX = if (ink != null) (ink.left + ink.right) / 2f else room.centerX
        val cardCentreY = if (ink != null && bottomDescender != null) {
            // Centre between the ink top and the baseline, so descenders do not pull it down.
            (bottomDescender + ink.top) / 2f
        } else {
            liveCore.centerY
        }
        // Positional order matters here: the English-covered room becomes Prepared.cover, the
        // footprint becomes Prepared.allowed and the marker room becomes Prepared.beyond.
        return Prepared(spec, size, pad, liveCore, room, footprint, markerRoom, anchor,
            textStart, textEnd, cardCentreX, cardCentreY, bottomDescender, max(1, spec.inkLines))
    }

    /**
     * The vertical band for [lines] rows of [size] inside [room] and the horizontal room beside it, clear of
     * [obstacles]; null when the rows are too tall.
     */
    private fun frame(prepared: Prepared, room: PxRect, obstacles: List<PxRect>, size: Float, lines: Int, measure: TextMeasure): Frame? {
        var top = room.top; var bottom = room.bottom
        for (wall in obstacles) {
            // Only obstacles overlapping the cover horizontally bound the band; those straddling
            // the core vertically are ignored here.
            if (wall.right <= prepared.cover.left || wall.left >= prepared.cover.right) continue
            if (wall.bottom <= prepared.core.top) top = max(top, wall.bottom + GAP_PX)
            else if (wall.top >= prepared.core.bottom) bottom = min(bottom, wall.top - GAP_PX)
        }
        // The band always includes the core itself.
        val inkTop = min(top, prepared.core.top); val inkBottom = max(bottom, prepared.core.bottom)
        val lineHeight = measure.lineHeight(size)
        val space = measure.ascent(size)
        val block = lines * lineHeight
        // Half a pixel of slack absorbs fractional line heights; two rows of 23.2 px (46.4) still
        // fit a 46 px band.
        if (block > inkBottom - inkTop + 0.5f) return null
        // A single row at full size keeps the English baseline; otherwise the block is centred on the label.
        val reference = prepared.baseline
        val centredBaseline = if (lines == 1 && size >= prepared.size && reference != null) {
            // Subtracting the ascent turns the English baseline into the top of the row.
            reference - space
        } else {
            prepared.centreY - block / 2f
        }
        val verticalTop: Float
        val verticalBottom: Float
        run {
            val clampTop = inkTop.toFloat()
            // The block may exceed the band by up to half a pixel, which the height check allows,
            // so the upper bound is raised to the band top to keep coerceIn's range from
            // inverting.
            verticalTop = centredBaseline.coerceIn(clampTop, max(clampTop, inkBottom - block))
            verticalBottom = verticalTop + block
        }
        // These ranges never invert, because the band was widened to contain the core.
        val allowedTop = prepared.cover.top.coerceIn(inkTop, prepared.core.top)
        val allowedBottom = prepared.cover.bottom.coerceIn(prepared.core.bottom, inkBottom)
        // The vertical cover spans both the clamped English cover and the text block, never
        // leaving the band.
        val coverTop = min(allowedTop, floor(verticalTop).toInt()).coerceAtLeast(inkTop)
        val coverBottom = max(allowedBottom, ceil(verticalBottom).toInt()).coerceAtMost(inkBottom)

        var left = room.left; var right = room.right
        for (wall in obstacles) {
            // Only obstacles overlapping the cover's rows limit the sides.
            if (wall.bottom <= coverTop || wall.top >= coverBottom) continue
            if (wall.right <= prepared.core.left) left = max(left, wall.right + GAP_PX)
            else if (wall.left >= prepared.core.right) right = min(right, wall.left - GAP_PX)
        }
        // The frame always contains the core horizontally.
        val frameLeft = min(left, prepared.core.left)
        val frameRight = max(right, prepared.core.right)
        return Frame(
            top = coverTop, bottom = coverBottom, left = frameLeft, right = frameRight,
            coverLeft = prepared.cover.left.coerceIn(frameLeft, prepared.core.left),
            coverRight = prepared.cover.right.coerceIn(prepared.core.right, frameRight),
            baseline = verticalTop + space, lineHeight = lineHeight,
        )
    }

    /** Fit the wording into [lines] rows of a single [size], or null when no such layout fits the field. */
    private fun lay(prepared: Prepared, area: PxRect, obstacles: List<PxRect>, wording: Wording,
                    size: Float, lines: Int, measure: TextMeasure, lockX: Boolean): OverlayLabelLayout? {
        val shaped = frame(prepared, area, obstacles, size, lines, measure) ?: return null
        val broken = if (lines == 1) listOf(wording.oneLine) else wrap(wording, lines, size, room(prepared, shaped, lockX), measure) ?: return null
        return placeLines(prepared, shaped, broken, size, measure, lockX)
    }

    /** Width a row may take inside [frame] from the label's anchor, one pixel short of the limit. */
    private fun room(prepared: Prepared, frame: Frame, lockX: Boolean): Float {
        val pad = prepared.pad.toFloat()
        val width = when {
            // With lockX the text may slide, so the whole frame less both pads is available.
            lockX -> (frame.right - frame.left) - pad * 2f
            prepared.anchor == TextAnchor.START -> frame.right - pad - prepared.textStart
            // Example: centre 50 in a frame 0..120 with pad 4 gives (min(50, 70) − 4) × 2 − 1 =
            // 91.
            prepared.anchor != TextAnchor.END ->
                (min(prepared.centreX - frame.left, frame.right - prepared.centreX) - pad) * 2f
            else -> prepared.textEnd - pad - frame.left
        }
        return width - 1f
    }

    /**
     * The box is the cover, with no lines and the resting size as both font and requested size.
     */
    private fun notFit(prepared: Prepared) = OverlayLabelLayout(
        box = prepared.cover, textSizePx = prepared.size, lines = emptyList(), anchor = prepared.anchor,
        fit = LayoutFit.DOES_NOT_FIT, originalSizePx = prepared.size,
        englishLines = prepared.englishLines,
    )

    private fun place(prepared: Prepared, obstacles: List<PxRect>, measure: TextMeasure): OverlayLabelLayout {
        val wording = Wording.of(prepared.spec.russian)
        // Nothing to place is reported as DOES_NOT_FIT with the cover as box.
        if (wording.isEmpty) return notFit(prepared)

        // First the full translation, then a distinct short form, each inside the allowed room.
        within(prepared, obstacles, wording, measure)?.let { return it }
        // A short form that is empty, or equal to the full text on one line, is ignored.
        val short = prepared.spec.short?.let { Wording.of(it) }?.takeUnless { it.isEmpty || it.oneLine == wording.oneLine }
        if (short != null) {
            within(prepared, obstacles, short, measure)?.let {
                return it.copy(fit = LayoutFit.SHORT_FORM, drawn = true)
            }
        }

        // Last, overflow into the marker room, short form first.
        for (candidate in arrayOf(short, wording).filterNotNull()) {
            beyond(prepared, obstacles, candidate, measure)?.let {
                // An overflowed layout is marked drawn, so layout keeps its box as the footprint
                // later labels avoid.
                return it.copy(drawn = true)
            }
        }
        return notFit(prepared)
    }

    /**
     * Fits [wording] inside the allowed room: at the resting size with up to the English line count
     * ([LayoutFit.ORIGINAL], or [LayoutFit.GROWN] when the box leaves the cover sideways), then with more
     * lines ([LayoutFit.WRAPPED]), then at smaller sizes ([LayoutFit.SHRUNK]).  Line counts are capped by
     * [MAX_LINES] and by the number of words.
     */
    private fun within(prepared: Prepared, obstacles: List<PxRect>, wording: Wording,
                       measure: TextMeasure): OverlayLabelLayout? {
        var bestGrown: OverlayLabelLayout? = null
        val cappedLines = minOf(wording.count, MAX_LINES)
        // Line counts up to the English one are tried at the resting size first.
        val authored = minOf(cappedLines, prepared.englishLines)
        for (lines in 1..authored) {
            val grown = lay(prepared, prepared.allowed, obstacles, wording, prepared.size, lines, measure, lockX = false) ?: continue
            // ORIGINAL only when the box stays inside the cover sideways; otherwise the first
            // grown layout is kept while further line counts are tried for one that does.
            if (grown.box.left >= prepared.cover.left && grown.box.right <= prepared.cover.right) {
                return grown.copy(fit = LayoutFit.ORIGINAL)
            }
            bestGrown = bestGrown ?: grown.copy(fit = LayoutFit.GROWN)
        }
        // A grown layout at the resting size wins over extra lines or a smaller size.
        if (bestGrown != null) return bestGrown

        // Then more lines than the English had, still at the resting size, while the rows fit in height.
        for (lines in (prepared.englishLines + 1)..cappedLines) {
            // If this line count is too tall for the band, every larger count is too, so the
            // search stops; otherwise the first count that lays out is returned.
            frame(prepared, prepared.allowed, obstacles, prepared.size, lines, measure) ?: break
            return lay(prepared, prepared.allowed, obstacles, wording, prepared.size, lines, measure, false)?.copy(fit = LayoutFit.WRAPPED) ?: continue
        }

        // Then each smaller size with any line count.
        for (candidate in sizes(prepared.size).drop(1)) {
            for (lines in 1..cappedLines) {
                // Rows too tall at this size end this size's line counts and move on to the next
                // smaller size.
                frame(prepared, prepared.allowed, obstacles, candidate, lines, measure) ?: break
                return lay(prepared, prepared.allowed, obstacles, wording, candidate, lines, measure, false)?.copy(fit = LayoutFit.SHRUNK) ?: continue
            }
        }
        return null
    }

    /**
     * Overflow fallback of [place]: fits [wording] into the label's marker room ([Prepared.beyond]) at the
     * smallest candidate size, letting the text slide sideways to stay inside the frame.
     */
    private fun beyond(prepared: Prepared, obstacles: List<PxRect>, wording: Wording,
                       measure: TextMeasure): OverlayLabelLayout? {
        val area = prepared.beyond ?: return null
        // Only the last candidate size is tried, the floor that sizes ends on.
        val smallest = sizes(prepared.size).last()
        for (lines in 1..minOf(wording.count, MAX_LINES)) {
            // Too tall at this count means every larger count is too.
            frame(prepared, area, obstacles, smallest, lines, measure) ?: break
            lay(prepared, area, obstacles, wording, smallest, lines, measure, lockX = true)?.let {
                return it.copy(fit = LayoutFit.OVERFLOW)
            }
        }
        return null
    }

    /**
     * Candidate sizes from [full] downwards, largest first, in steps of [STEP_FRACTION] of [full] (at least
     * [MIN_STEP_PX]), ending at a floor of [MIN_SCALE] of [full] or [MIN_TEXT_PX], whichever is larger, but
     * never above [full].
     */
    private fun sizes(full: Float): List<Float> {
        // Example: full 20 gives floor max(12, 8) = 12 and step max(0.5, 0.4) = 0.5, so 20, 19.5 …
        // about 12.5, then 12. At full 8 the list is only [8], leaving nothing to shrink to.
        val floor = max(MIN_SCALE * full, minOf(full, MIN_TEXT_PX))
        val step = max(MIN_STEP_PX, full * STEP_FRACTION)
        val sizes = mutableListOf<Float>()
        var size = full
        while (size > floor) { sizes += size; size -= step }
        sizes += floor
        return sizes
    }

    /**
     * Breaks [wording] into exactly [lines] rows no wider than [width]: the break that skips the fewest
     * preferred break points wins, ties go to the narrower widest row.  Null when no such break exists.
     */
    private fun wrap(wording: Wording, lines: Int, size: Float, width: Float, measure: TextMeasure): List<String>? {
        val words = wording.count
        if (lines < 2 || lines > words) return null

        // The exact search grows quickly with the word count, so long wordings are filled greedily.
        if (words > MAX_BALANCED_WORDS) {
            val broken = greedy(wording, size, width, measure)
            // Greedy picks its own number of rows; any count other than the one asked for is
            // rejected.
            return if (broken != null && broken.size == lines) broken else null
        }

        // Widths of word spans, measured once each.
        val memo = HashMap<Long, Float>()
        fun widthOf(from: Int, to: Int): Float =
            memo.getOrPut(from.toLong() * (words + 1) + to) { measure.width(wording.join(from, to), size) }

        // cost: preferred breaks skipped; widest: widest row so far; from: where the last row starts.
        val inf = Int.MAX_VALUE
        val cost = Array(lines + 1) { IntArray(words + 1) { inf } }
        val widest = Array(lines + 1) { FloatArray(words + 1) { Float.MAX_VALUE } }
        val from = Array(lines + 1) { IntArray(words + 1) { -1 } }
        cost[0][0] = 0
        widest[0][0] = 0f
        for (line in 1..lines) {
            // Each row ends at or after its own index and leaves at least one word for every row
            // still to come.
            for (end in line..(words - (lines - line))) {
                for (start in (line - 1) until end) {
                    if (cost[line - 1][start] == inf) continue
                    val used = widthOf(start, end)
                    if (used > width) continue
                    // Adds the preferred breaks this row runs across without breaking.
                    val candidate = cost[line - 1][start] + wording.preferredInside(start, end)
                    val longest = max(widest[line - 1][start], used)
                    if (candidate < cost[line][end] ||
                        (candidate == cost[line][end] && longest < widest[line][end])
                    ) {
                        cost[line][end] = candidate
                        widest[line][end] = longest
                        from[line][end] = start
                    }
                }
            }
        }
        if (cost[lines][words] == inf) return null
        val rows = ArrayList<String>(lines)
        var row = lines
        var end = words
        while (row > 0) {
            val start = from[row][end]
            rows.add(wording.join(start, end))
            row--; end = start
        }
        return rows.asReversed()
    }

    /**
     * Greedy fit, used instead of the exact search once a wording passes [MAX_BALANCED_WORDS]: take words while
     * they fit and end the row after a preferred break point.  Null when a single word is wider than [width].
     */
    private fun greedy(wording: Wording, size: Float, width: Float, measure: TextMeasure): List<String>? {
        val rows = ArrayList<String>()
        var start = 0
        while (start < wording.count) {
            var end = start + 1
            if (measure.width(wording.join(start, end), size) > width) return null
            // A row ends right after a word flagged as a preferred break, even when more words
            // would fit.
            while (end < wording.count && !wording.preferredAfter[end - 1] &&
                measure.width(wording.join(start, end + 1), size) <= width) end++
            rows.add(wording.join(start, end))
            start = end
        }
        return rows
    }

    /**
     * Stacks [lines] in [frame], aligned to the label's anchor, or null when they do not fit the frame.  With
     * [lockX] the text start, end or centre may slide so the widest row stays inside the frame.
     */
    private fun placeLines(
        prepared: Prepared,
        frame: Frame,
        lines: List<String>,
        size: Float,
        measure: TextMeasure,
        lockX: Boolean,
    ): OverlayLabelLayout? {
        val lineWidths = lines.map { measure.width(it, size) }
        val maxWidth = lineWidths.maxOrNull() ?: 0f
        val pad = prepared.pad.toFloat()
        var centreX = prepared.centreX
        var startX = prepared.textStart
        var endX = prepared.textEnd
        if (lockX) {
            // Moves the start left, or the end right, only as far as needed for the widest row
            // plus pad to end inside the frame.
            startX = min(startX, frame.right - pad - maxWidth)
            endX = max(endX, frame.left + pad + maxWidth)
        }

        // One horizontal footprint for the whole block; every row is aligned inside it.
        val coverLeft: Int; val coverRight: Int
        when (prepared.anchor) {
            TextAnchor.END -> {
                coverLeft = min(frame.coverLeft, floor(endX - maxWidth - pad).toInt())
                // The text end may sit up to one pad past the frame's right edge, but the box's
                // far side may not leave the frame.
                if (coverLeft < frame.left || endX > frame.right + pad) return null
                // The box is cut back to the frame on the anchored side.
                coverRight = min(frame.right, max(frame.coverRight, ceil(endX + pad).toInt()))
            }
            TextAnchor.START -> {
                coverRight = max(frame.coverRight, ceil(startX + maxWidth + pad).toInt())
                if (coverRight > frame.right || startX < frame.left - pad) return null
                // The box is cut back to the frame on the anchored side.
                coverLeft = max(frame.left, min(frame.coverLeft, floor(startX - pad).toInt()))
            }
            TextAnchor.CENTER -> {
                // Half the block width plus padding on each side of the centre.
                val cover = maxWidth / 2f + pad
                if (lockX) {
                    // Slide the centre so the block stays inside the frame.
                    if (centreX - cover < frame.left) centreX = frame.left + cover
                    if (centreX + cover > frame.right) centreX = frame.right - cover
                }
                val cellLeft = floor(centreX - cover).toInt()
                val cellRight = ceil(centreX + cover).toInt()
                if (cellLeft < frame.left || cellRight > frame.right) return null
                coverLeft = min(frame.coverLeft, cellLeft)
                coverRight = max(frame.coverRight, cellRight)
            }
        }

        // The box always spans the whole vertical frame.
        val box = PxRect(coverLeft, frame.top, coverRight, frame.bottom)
        val placed = ArrayList<PlacedLine>(lines.size)
        for (row in lines.indices) {
            val rowLeft = when (prepared.anchor) {
                TextAnchor.START -> startX
                TextAnchor.END -> endX - lineWidths[row]
                TextAnchor.CENTER -> centreX - lineWidths[row] / 2f
            }
            // Rows stack from the frame baseline, one line height apart.
            placed.add(PlacedLine(lines[row], rowLeft, frame.baseline + row * frame.lineHeight))
        }
        return OverlayLabelLayout(
            box = box, textSizePx = size, lines = placed, anchor = prepared.anchor,
            fit = LayoutFit.ORIGINAL, originalSizePx = prepared.size,
            englishLines = prepared.englishLines,
        )
    }

    /** A label's text as the wrapper sees it: spaces between words and the line breaks it honours. */
    internal class Wording(val words: List<String>, val preferredAfter: BooleanArray) {
        /** The whole text on one line. */
        val oneLine: String = words.joinToString(" ")

        val count: Int get() = words.size

        val isEmpty: Boolean get() = words.isEmpty()

        fun join(from: Int, to: Int): String = words.subList(from, to).joinToString(" ")

        /** Preferred break points strictly inside the span `[from, to)`. */
        fun preferredInside(from: Int, to: Int): Int {
            var count = 0
            // Stops before the span's last word, since a preferred break after it ends this row
            // rather than being skipped. Example: flags [false, true, false] over [0, 3) count 1.
            for (index in from until to - 1) if (preferredAfter[index]) count++
            return count
        }

        companion object {
            /** Literal backslash-n, read as a real line break. */
            private const val TYPED_BREAK = "\\n"
            private const val INVISIBLE = "\u200B\uFEFF" // zero-width space / BOM are dropped from words

            private fun segments(text: String): List<String> {
                val segments = ArrayList<String>()
                var start = 0
                for (i in text.indices) if (LabelText.isLineBreak(text[i])) {
                    segments += text.substring(start, i)
                    start = i + 1
                }
                segments += text.substring(start)
                return segments
            }

            private fun splitWords(segment: String): List<String> {
                val entries = ArrayList<String>()
                val builder = StringBuilder()
                for (char in segment) {
                    // Non-breaking spaces stay inside their word.
                    if (LabelText.isSpace(char) && !LabelText.isNonBreaking(char)) {
                        if (builder.isNotEmpty()) entries.add(builder.toString())
                        builder.setLength(0)
                    } else if (char !in INVISIBLE) {
                        builder.append(char)
                    }
                }
                if (builder.isNotEmpty()) entries.add(builder.toString())
                // Words made only of spaces are dropped.
                return entries.filter { word -> word.any { !LabelText.isSpace(it) } }
            }

            /**
             * Splits [text] into words.  The last word before each line break (typed or real) is remembered as a
             * preferred break point (see [wrap] and [greedy]).
             */
            fun of(text: String): Wording {
                val words = ArrayList<String>()
                val preferredAfter = ArrayList<Boolean>()
                for (segment in segments(text.replace(TYPED_BREAK, "\n"))) {
                    val segmentWords = splitWords(segment)
                    if (segmentWords.isEmpty()) continue
                    // Marks the previous segment's last word; empty segments are skipped, so
                    // repeated breaks mark once and leading or trailing breaks mark nothing.
                    if (preferredAfter.isNotEmpty()) preferredAfter[preferredAfter.size - 1] = true
                    segmentWords.forEach {
                        words.add(it)
                        preferredAfter.add(false)
                    }
                }
                return Wording(words, BooleanArray(preferredAfter.size) { preferredAfter[it] })
            }
        }
    }

    /** Approximate font size of the English text from its geometry. */
    fun estimateTextSize(
        bounds: PxRect,
        ink: PxRect?,
        english: String,
        lines: Int = 1,
        inkPitch: Int? = null,
    ): Float {
        val size = when {
            ink != null && lines >= 2 && inkPitch != null && inkPitch > 0 ->
                // Several ink rows with a known pitch: the pitch is one line spacing.
                inkPitch / LINE_SPACING_EM
            // Ink shorter than MIN_INK_HEIGHT_PX is ignored and the bounds are used.
            ink != null && ink.height >= MIN_INK_HEIGHT_PX -> {
                // The ink covers cap or x-height, any descender, and the spacing of every further row.
                val rows = max(1, lines)
                val height = english.any { it.isUpperCase() || it.isDigit() || it in ASCENDERS }
                val descends = english.any { it in DESCENDERS }
                val capAndX = (if (height) CAP_EM else X_HEIGHT_EM) +
                    if (descends) DESCENDER_EM else 0f
                // Example: 30 px of ink over "Apply" (capital and descender) gives 30 / (0.72 +
                // 0.21) ≈ 32.3.
                ink.height / (capAndX + (rows - 1) * LINE_SPACING_EM)
            }
            // Without usable ink the bounds are taken as one line box.
            else -> bounds.height / LINE_BOX_EM
        }
        return size.coerceAtLeast(MIN_TEXT_PX)
    }

    internal class Frame(
        val top: Int,
        val bottom: Int,
        val left: Int,
        val right: Int,
        val coverLeft: Int,
        val coverRight: Int,
        val baseline: Float,
        val lineHeight: Float,
    )

    internal class Prepared(
        val spec: OverlayLabelSpec,
        val size: Float,
        val pad: Int,
        val core: PxRect,
        val cover: PxRect,
        val allowed: PxRect,
        /** The marker room the label may overflow into, if any. */
        val beyond: PxRect?,
        val anchor: TextAnchor,
        val textStart: Float,
        val textEnd: Float,
        val centreX: Float,
        val centreY: Float,
        val baseline: Float?,
        val englishLines: Int,
    )
}
