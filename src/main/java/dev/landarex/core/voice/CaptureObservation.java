/*
 * Four microphone-sampler findings over a capture: not listed, not silenced, silenced only
 * briefly, or silenced, with the last two kept apart.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What the microphone sampler observed over a capture. */
public enum CaptureObservation {
   NOT_LISTED,
   NOT_SILENCED,
   SILENCED_BRIEFLY,
   SILENCED;

   private static final EnumEntries<CaptureObservation> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<CaptureObservation> getEntries() {
      return $ENTRIES;
   }
}
