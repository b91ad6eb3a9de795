/*
 * Seven readiness states: READY plus six not-ready reasons, five of which share their names with
 * SkipReason constants.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Whether answers are spoken aloud at all. */
public enum OutputReadiness {
   READY,
   NOT_BUILT,
   OFFLINE,
   NOT_COVERED,
   NO_VOICE,
   MISSING_FILES,
   NOT_LOADED;

   private static final EnumEntries<OutputReadiness> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<OutputReadiness> getEntries() {
      return $ENTRIES;
   }
}
