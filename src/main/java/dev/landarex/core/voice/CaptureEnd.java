/*
 * Three ways a capture can end: the recognizer stopped it, an energy measure did, or a cap was
 * reached.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What ended a capture. */
public enum CaptureEnd {
   RECOGNIZER,
   ENERGY,
   CAP;

   private static final EnumEntries<CaptureEnd> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<CaptureEnd> getEntries() {
      return $ENTRIES;
   }
}
