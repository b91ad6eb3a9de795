package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What the live reading of the car's microphone kill switch found. */
public enum MicProbeResult {
   NOT_SILENCED,
   SILENCED,
   NOT_LISTED,
   OPEN_FAILED,
   NO_PERMISSION,
   NOT_RUN;

   /**
    * One shared list, in declaration order, ending with NOT_RUN.
    */
   private static final EnumEntries<MicProbeResult> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<MicProbeResult> getEntries() {
      return $ENTRIES;
   }
}
