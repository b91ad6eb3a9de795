/*
 * Lists every request the daemon can send the helper, each tagged with the first helper protocol
 * version that supports it. A caller can compare getSinceProtocol against the helper's reported
 * version to decide whether an operation may be sent.
 */
package dev.landarex.core.helper;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The operations the daemon asks of the helper.
 *
 * Each carries a [sinceProtocol]: the first helper protocol version that supports it. */
public enum HelperOp {
    PING(1),
    IDENTITY(1),
    READ_ONE(1),
    READ_MANY(1),
    WRITE_ONE(1),
    CATALOGUE(1),
    FEATURE_MAP(2),
    /**
     * The protocol numbers do not follow declaration order. SUBSCRIBE needs version 17, the
     * highest here, so an entry's position says nothing about when it became available.
     */
    SUBSCRIBE(17),
    CLUSTER(3),
    NAMED_OUTCOMES(4),
    SELF_TEST(4),
    SETTING_UNSET(5),
    HEAD_UNIT_LANGUAGE(6),
    DEFAULT_ASSISTANT(7),
    VIN_CANDIDATES(8),
    CAR_TEXTS(9),
    FEATURE_TEXT(10),
    /**
     * FEATURE_TEXT and VIN_PROPERTY share version 10, so a version can introduce more than one
     * operation.
     */
    VIN_PROPERTY(10),
    ADB_HEALTH(11),

    PRIVILEGED_WINDOW_RETIRED(12),

    DASHBOARD_ACTIVITY(13),

    ADB_KEEP_PORT(14),

    PANEL_WINDOWS(15),
    CLIMATE_KEY(16);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int sinceProtocol;

    HelperOp(int sinceProtocol) {
        this.sinceProtocol = sinceProtocol;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public int getSinceProtocol() {
        return sinceProtocol;
    }
}
