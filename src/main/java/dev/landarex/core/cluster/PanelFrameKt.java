/*
 * Holds three private int constants and declares no methods or other members.
 */
package dev.landarex.core.cluster;

public final class PanelFrameKt {
    private static final int NAVI_TYPE_HIGHEST = 7;
    private static final int NAVI_TYPE_CLOSED_VALUE = 1;
    private static final int NAVI_TYPE_STATUS_FID = 1086337074;
}
