/*
 * Four named brand surfaces, with their entries cached once in declaration order for iteration.
 */
package dev.landarex.ui.theme;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum BrandSurface {
    RAIL_INDICATOR,
    HERO_SOC_RING,
    ACTIVATION_ACTION,
    ONBOARDING_BACKDROP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
