/*
 * Two paths, assistant or fallback; getEntries returns both in declaration order from a list built
 * once.
 */
package dev.landarex.core.ai;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum AssistantPath {
    ASSISTANT,
    FALLBACK;

    private static final EnumEntries<AssistantPath> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AssistantPath> getEntries() {
        return $ENTRIES;
    }
}
