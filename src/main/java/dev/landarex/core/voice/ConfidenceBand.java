/*
 * Three trust levels for a recognition result, declared from HIGH down to LOW, which is also their
 * ordinal order.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** How much trust a recognition result has. */
public enum ConfidenceBand {
   HIGH,
   MEDIUM,
   LOW;

   private static final EnumEntries<ConfidenceBand> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<ConfidenceBand> getEntries() {
      return $ENTRIES;
   }
}
