/*
 * Lists four panel band cases, from KEEPS_NATIVE_STRIP to INDISTINGUISHABLE; getEntries returns
 * one list built once, in declaration order.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum PanelBand {
    KEEPS_NATIVE_STRIP,
    WHOLE_BAND,
    ONLY_SURFACE,
    INDISTINGUISHABLE;

    private static final EnumEntries<PanelBand> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<PanelBand> getEntries() {
        return $ENTRIES;
    }
}
