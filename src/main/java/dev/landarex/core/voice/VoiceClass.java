/*
 * Four answer-aloud classes; NEVER and NOT_YET share their names with the VoiceGateOutcome
 * refusals REFUSED_NEVER and REFUSED_NOT_YET.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Whether a feature may answer aloud.
 */
public enum VoiceClass {
   READ,
   COMFORT,
   NEVER,
   NOT_YET;

   private static final EnumEntries<VoiceClass> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoiceClass> getEntries() {
      return $ENTRIES;
   }
}
