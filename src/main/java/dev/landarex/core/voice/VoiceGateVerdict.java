package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The car-safety verdict on a voice action. Each blocking verdict names what blocked it and,
 * where one part is concerned, which part.
 */
public enum VoiceGateVerdict {
   ALLOWED,
   BLOCKED_UNLOCK,
   BLOCKED_SPEED_UNKNOWN,
   BLOCKED_MOVING,
   BLOCKED_NOT_PARK,
   BLOCKED_GEAR_UNKNOWN,
   /**
    * Each part has its own speed-unknown and too-fast verdict, so a missing reading and a high one
    * are told apart.
    */
   BLOCKED_WINDOW_SPEED_UNKNOWN,
   BLOCKED_WINDOW_TOO_FAST,
   BLOCKED_SUNROOF_SPEED_UNKNOWN,
   BLOCKED_SUNROOF_TOO_FAST,
   BLOCKED_SUNSHADE_SPEED_UNKNOWN,
   BLOCKED_SUNSHADE_TOO_FAST;

   private static final EnumEntries<VoiceGateVerdict> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoiceGateVerdict> getEntries() {
      return $ENTRIES;
   }
}
