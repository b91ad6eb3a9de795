/*
 * Seven outcomes, each with an int step from getStep: ORIGINAL through OVERFLOW take steps 1 to 6
 * in declaration order, while DOES_NOT_FIT takes 0.
 */
package dev.landarex.core.translate;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum LayoutFit {
    ORIGINAL(1),
    GROWN(2),
    WRAPPED(3),
    SHRUNK(4),
    SHORT_FORM(5),
    OVERFLOW(6),
    /**
     * ordinal() differs from getStep for every constant here, for example ORIGINAL has ordinal 0
     * and step 1, and DOES_NOT_FIT has ordinal 6 and step 0, so compare by getStep.
     */
    DOES_NOT_FIT(0);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int step;

    LayoutFit(int step) {
        this.step = step;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getStep() {
        return this.step;
    }
}
