/*
 * Four burst-spotter observations, from NONE through SPEECH_STARTED to ENDPOINTED or CAPPED; NONE
 * marks that nothing was seen.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What the burst spotter observed. */
public enum EndpointEvent {
   NONE,
   SPEECH_STARTED,
   ENDPOINTED,
   CAPPED;

   private static final EnumEntries<EndpointEvent> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<EndpointEvent> getEntries() {
      return $ENTRIES;
   }
}
