/*
 * Adds up driven distance from a stream of odometer samples by splitting them into segments. Each
 * call to accept either extends the open segment or breaks it. A break comes from an indoor
 * sample, a missing or non-finite reading, a missing fence, a fence from another series, a
 * backward step or a jump of more than 100 km. breakSegment folds the open span into closedKm, and
 * distanceKm then reports the closed total plus the open span.
 */
package dev.landarex.core.trips;

import kotlin.ranges.RangesKt;


public final class OdometerAccumulator {
    private double closedKm;
    private int gapCount;
    private boolean sawAnything;
    private OdometerFence segmentFence;
    private Double segmentLastKm;
    private Double segmentStartKm;

    /**
     * When a segment is open, its span is added to closedKm and one gap is counted. A break with
     * nothing open only resets the fields, so the first sample ever, or two indoor samples in a
     * row, count no gap.
     */
    private final void breakSegment() {
        double openSegmentKm = openSegmentKm();
        if (this.segmentStartKm != null) {
            this.closedKm += openSegmentKm;
            this.gapCount++;
        }
        this.segmentStartKm = null;
        this.segmentLastKm = null;
        this.segmentFence = null;
    }

    /**
     * The span is last minus start, floored at 0; a segment that holds a single sample contributes
     * 0.
     */
    private final double openSegmentKm() {
        Double lastKm;
        Double startKm = this.segmentStartKm;
        if (startKm == null || (lastKm = this.segmentLastKm) == null) {
            return 0.0d;
        }
        return RangesKt.coerceAtLeast(lastKm.doubleValue() - startKm.doubleValue(), 0.0d);
    }

    public final void accept(Double odometerKm, OdometerFence fence, boolean indoorSample) {
        // A break here leaves nothing open, and sawAnything stays unchanged, so input made only of
        // indoor samples still yields null from distanceKm.
        if (indoorSample || odometerKm == null || fence == null || Double.isInfinite(odometerKm.doubleValue()) || Double.isNaN(odometerKm.doubleValue())) {
            breakSegment();
            return;
        }
        this.sawAnything = true;
        OdometerFence currentFence = this.segmentFence;
        // A new series counts as a break, so any span already open is closed before the new
        // segment starts at this reading.
        if (currentFence == null || !currentFence.sameSeriesAs(fence)) {
            breakSegment();
            this.segmentFence = fence;
            this.segmentStartKm = odometerKm;
            this.segmentLastKm = odometerKm;
            return;
        }
        Double lastKm = this.segmentLastKm;
        // Whenever segmentFence is set, segmentLastKm is set alongside it, so the fallback to the
        // current reading only gives a step of 0.
        double previousKm = lastKm != null ? lastKm.doubleValue() : odometerKm.doubleValue();
        double stepKm = odometerKm.doubleValue() - previousKm;
        // A backward step or a jump of more than 100 km starts a new segment.
        if (stepKm < 0.0d || stepKm > 100.0d) {
            breakSegment();
            this.segmentFence = fence;
            this.segmentStartKm = odometerKm;
            this.segmentLastKm = odometerKm;
            return;
        }
        this.segmentLastKm = odometerKm;
    }

    public final Double distanceKm() {
        double totalKm = this.closedKm + openSegmentKm();
        if (!this.sawAnything) {
            return null;
        }
        // Example: readings 1000, 1010 and 1030 in one series make a span of 30. A reading of 900
        // then closes it (gap 1) and opens a new segment, and 905 adds 5, for a total of 35. A
        // single open reading returns 0.0, not null, because segmentStartKm is set.
        if (this.closedKm == 0.0d && openSegmentKm() == 0.0d && this.segmentStartKm == null) {
            return null;
        }
        // A total over 1500 km is treated as implausible and reported as null, not capped.
        if (totalKm > 1500.0d) {
            return null;
        }
        return Double.valueOf(totalKm);
    }

    public final int getGapCount() {
        return this.gapCount;
    }
}
