/*
 * Names eight reasons a resume is skipped. Each reason carries an English trace sentence for logs,
 * returned by getTrace. The entries list is built once, in declaration order.
 */
package dev.landarex.core.cluster;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ResumeSkip {
    FLAG_CLEAR("nothing of ours was on the cluster when the car was switched off"),
    SWITCH_OFF("\"Return to the cluster when the car starts\" is off (spec 02 R44d)"),
    RECOVERY_UNFINISHED("the start's recovery did not finish"),
    LICENCE("the licence gate is closed or the licence does not include the cluster"),
    FEATURE_OFF("the cluster feature is off"),
    NO_HELPER("the helper did not answer"),
    SETUP_OWED("the car setup did not finish"),
    CAR_OFF("the car was switched off again");

    private static final EnumEntries<ResumeSkip> $ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Fixed per constant at declaration; the text for SWITCH_OFF puts escaped double quotes around
     * the setting's name.
     */
    private final String trace;

    private ResumeSkip(String trace) {
        this.trace = trace;
    }

    public static EnumEntries<ResumeSkip> getEntries() {
        return $ENTRIES;
    }

    public final String getTrace() {
        return this.trace;
    }
}
