/*
 * Four answers about audio focus; NOT_REQUESTED covers the case where no request was made, kept
 * distinct from FAILED.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What the audio focus request answered. */
public enum FocusResult {
   GRANTED,
   DELAYED,
   FAILED,
   NOT_REQUESTED;

   private static final EnumEntries<FocusResult> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<FocusResult> getEntries() {
      return $ENTRIES;
   }
}
