/*
 * Lists every entry point the licence gate controls, each with a flag that says whether it needs a
 * licence; the constructor sets the flag and getNeedsLicence reads it.
 */
package dev.landarex.core.licence;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Every gated entry point, named once.
 *
 * @param needsLicence whether the entry needs a licence
 */
public enum GatedEntry {
    /**
     * The eleven entries from here down to CAR_TEXTS all require a licence.
     */
    CAR_WORK_AT_START(true),
    IGNITION_SERVICE(true),
    BOOT_AUTOSTART(true),
    CAR_WRITE(true),
    KEY_SERVICE_FEATURES(true),
    HUD_GUIDANCE_READERS(true),
    VOICE_SESSION(true),
    MAIN_INTERFACE(true),
    CLUSTER_DASHBOARD(true),
    DASHBOARD_PREVIEW(true),
    CAR_TEXTS(true),

    // Entries that work without a licence
    ACTIVATION(false),
    ACTIVATION_HELPER(false),
    LANGUAGE(false),
    SUPPORT_BUNDLE(false),
    CLUSTER_HAND_BACK(false);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /** Whether the entry needs a licence. */
    public final boolean getNeedsLicence() {
        return needsLicence;
    }

    GatedEntry(boolean needsLicence) {
        this.needsLicence = needsLicence;
    }

    /**
     * Final and set once per constant, so moving an entry to the other group is the only way to
     * change its requirement.
     */
    private final boolean needsLicence;
}
