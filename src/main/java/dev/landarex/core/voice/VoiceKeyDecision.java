package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What the trigger key should do with an event. */
public enum VoiceKeyDecision {
   PASS,
   CONSUME_AND_START,
   CONSUME_AND_CANCEL,
   CONSUME;

   /**
    * Shared list, fixed at class load in declaration order.
    */
   private static final EnumEntries<VoiceKeyDecision> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoiceKeyDecision> getEntries() {
      return $ENTRIES;
   }
}
