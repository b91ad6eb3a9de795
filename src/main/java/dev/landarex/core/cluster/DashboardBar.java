/*
 * Each reason a dashboard loses its bar carries one fixed Wording constant. The constructor stores
 * it and getWording reads it back, so the text shown follows the enum value without any separate
 * lookup table.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import dev.landarex.core.text.Wording;

import kotlin.enums.EnumEntries;

/**
 * Why a dashboard lost its bar, each with the wording shown to the driver.
 */
public enum DashboardBar {
    WHOLE_CLUSTER_CHOSEN(Wording.DASHBOARD_NEEDS_STRIP),
    LANDED_ON_WHOLE_BAND(Wording.DASHBOARD_ON_WHOLE_BAND),
    SURFACE_NOT_KNOWN_TO_KEEP_STRIP(Wording.DASHBOARD_SURFACE_UNKNOWN),
    PANEL_HIDDEN_FROM_APP(Wording.DASHBOARD_PANEL_HIDDEN),
    PAGE_FAILED(Wording.DASHBOARD_PAGE_FAILED),
    MAP_FAILED(Wording.DASHBOARD_MAP_FAILED),
    NOT_READY_IN_TIME(Wording.DASHBOARD_NOT_READY),
    ACTIVITY_NOT_STARTED(Wording.DASHBOARD_ACTIVITY_NOT_STARTED),
    ACTIVITY_LOST(Wording.DASHBOARD_ACTIVITY_LOST);

    /**
     * Final and set once per constant, so a bar's wording never changes while the app runs.
     */
    private final Wording wording;

    DashboardBar(Wording wording) {
        this.wording = wording;
    }

    public Wording getWording() {
        return wording;
    }

    public static EnumEntries<DashboardBar> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
