/*
 * Lists the stages a voice session can report, plus a Kotlin-style entries list that is built once
 * from values() in declaration order.
 */
package dev.landarex.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum VoicePhase {
   IDLE,
   PREPARING,
   LISTENING,
   THINKING,
   SPEAKING,
   CONFIRMING,
   LISTENING_REPLY,
   ERROR,
   CANCELLED;

   private static final EnumEntries<VoicePhase> entries = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoicePhase> getEntries() {
      return entries;
   }
}
