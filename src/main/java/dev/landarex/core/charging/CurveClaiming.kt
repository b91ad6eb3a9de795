package dev.landarex.core.charging

/**
 * Which session a curve belongs to, and what it looks like.
 */
object CurveClaiming {

    /**
     * How far before a session's anchor a curve's samples may lie and still
     * be claimed by it.
     */
    const val ANCHOR_SLACK_MILLIS: Long = 10 * 60 * 1_000L

    /**
     * A buffer is claimed when its samples overlap from ten minutes before the anchor to the
     * window end, both bounds inclusive.
     */
    fun claims(buffers: List<CurveBuffer>, anchorMillis: Long, windowEndMillis: Long): List<CurveBuffer> =
        buffers.filter {
            it.lastSampleMillis >= anchorMillis - ANCHOR_SLACK_MILLIS &&
                it.firstSampleMillis <= windowEndMillis
        }

    /**
     * Merge the points of every claimed curve, drop duplicates by timestamp,
     * and order them.
     */
    fun merge(points: List<CurvePoint>): List<CurvePoint> =
        points.sortedBy { it.atMillis }.distinctBy { it.atMillis }

    /** Keep only the part of a curve that falls inside the session window. */
    fun withinWindow(points: List<CurvePoint>, startMillis: Long, endMillis: Long): List<CurvePoint> =
        points.filter { it.atMillis >= startMillis - ANCHOR_SLACK_MILLIS && it.atMillis <= endMillis }
}
