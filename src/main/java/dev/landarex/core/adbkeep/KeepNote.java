/*
 * Three notes, each pairing a short wire key with a readable sentence; getEntries gives all three
 * in declaration order from a list built once.
 */
package dev.landarex.core.adbkeep;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum KeepNote {
    BYD_SWITCH_OFF("byd_switch_off", "BYD's wireless-ADB switch off (needs the service procedure)"),
    RESTORED_BY_DRIVELAB("restored_by_drivelab", "ADB off, restored by DriveLab"),
    PERMISSION_LOST("permission_lost", "permission lost (WRITE_SECURE_SETTINGS gone after an update)");

    private static final EnumEntries<KeepNote> entries = EnumEntriesKt.enumEntries(values());
    /**
     * Short snake_case key, equal to the lowercase constant name for each of the three entries.
     */
    private final String wire;
    /**
     * Readable sentence describing the note.
     */
    private final String words;

    KeepNote(String wire, String words) {
        this.wire = wire;
        this.words = words;
    }

    public static EnumEntries<KeepNote> getEntries() {
        return entries;
    }

    public final String getWire() {
        return this.wire;
    }

    public final String getWords() {
        return this.words;
    }
}
