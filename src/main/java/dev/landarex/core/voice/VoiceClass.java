package dev.landarex.core.voice;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/**
 * Whether a feature may answer aloud.
 */
public enum VoiceClass {
   READ,
   COMFORT,
   NEVER,
   NOT_YET;

   /**
    * Entries keep declaration order, READ first.
    */
   private static final EnumEntries<VoiceClass> $ENTRIES = ResultKt.enumEntries(values());

   public static EnumEntries<VoiceClass> getEntries() {
      return $ENTRIES;
   }
}
