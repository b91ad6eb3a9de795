package dev.landarex.core.safety;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The four window regulators, each with its command key and position key.
 */
public enum Door {
    /**
     * These literals must match the window keys in VehicleSignalKeys and the command keys in
     * WriteTable's BY_ACTION map.
     */
    FL("window.fl.command", "window.fl.position"),
    FR("window.fr.command", "window.fr.position"),
    RL("window.rl.command", "window.rl.position"),
    RR("window.rr.command", "window.rr.position");

    private static final EnumEntries<Door> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String command;
    private final String position;

    Door(String command, String position) {
        this.command = command;
        this.position = position;
    }

    public static EnumEntries<Door> getEntries() {
        return $ENTRIES;
    }

    public final String getCommand() {
        return command;
    }

    public final String getPosition() {
        return position;
    }

    /**
     * The position param for this window's commands, read from the write table, or null when the
     * table has no entry for the command.
     */
    public final String getPositionParam() {
        // The lookup is keyed by the command key. A command missing from the table gives null
        // rather than throwing.
        WriteEntry entry = WriteTable.INSTANCE.getBY_ACTION().get(command);
        return entry != null ? entry.getPositionParam() : null;
    }
}
