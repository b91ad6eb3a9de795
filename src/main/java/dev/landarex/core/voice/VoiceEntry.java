package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What started a turn, kept apart from the result it produced.
 */
public enum VoiceEntry {
   WHEEL_KEY,
   ASSIST,
   ON_SCREEN,
   WAKE_WORD;

   /**
    * Shared list built at class load, in declaration order.
    */
   private static final EnumEntries<VoiceEntry> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoiceEntry> getEntries() {
      return $ENTRIES;
   }
}
