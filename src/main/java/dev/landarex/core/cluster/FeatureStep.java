/*
 * Six feature-change steps. ClusterFeature.plan picks and orders them: arming starts with STORE,
 * and disarming starts with STORE and ends on HAND_BACK.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum FeatureStep {
    STORE,
    ARM_TRIGGER,
    ENABLE_KEY_FILTER,
    DISARM_TRIGGER,
    RECALL,
    HAND_BACK;

    public static EnumEntries<FeatureStep> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
