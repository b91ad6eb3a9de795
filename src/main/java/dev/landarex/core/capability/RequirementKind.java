package dev.landarex.core.capability;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum RequirementKind {
    /** An installed package. */
    PACKAGE(true),
    /** A system service. */
    SYSTEM_SERVICE(true),
    /** A display entry point. */
    DISPLAY(true),
    /** The car's own panel register. */
    PANEL_REGISTER(false),
    /** Presence of a whole parameter family. */
    PARAMETER_FAMILY(false);

    private static final EnumEntries<RequirementKind> $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Only PACKAGE, SYSTEM_SERVICE and DISPLAY may prove absence; a missing panel register or
     * parameter family never alone marks a feature missing.
     */
    private final boolean mayProveAbsence;

    private RequirementKind(boolean mayProveAbsence) {
        this.mayProveAbsence = mayProveAbsence;
    }

    public static EnumEntries<RequirementKind> getEntries() {
        return $ENTRIES;
    }

    /** Whether an absent requirement of this kind can prove the feature missing. */
    public final boolean getMayProveAbsence() {
        return mayProveAbsence;
    }
}
