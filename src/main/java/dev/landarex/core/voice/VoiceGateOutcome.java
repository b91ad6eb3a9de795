/*
 * Nineteen gate outcomes: ALLOWED, a missing or out-of-range number, unavailable or unsupported
 * actions, the BLOCKED_ car-state checks, REFUSED_ voice-class and fitment cases, a command
 * switched off, and NOT_REACHED.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum VoiceGateOutcome {
   ALLOWED,
   NEEDS_NUMBER,
   OUT_OF_RANGE,
   UNAVAILABLE,
   NOT_SUPPORTED,
   BLOCKED_SPEED_UNKNOWN,
   BLOCKED_MOVING,
   BLOCKED_NOT_PARK,
   BLOCKED_GEAR_UNKNOWN,
   BLOCKED_WINDOW_TOO_FAST,
   BLOCKED_SUNROOF_TOO_FAST,
   BLOCKED_SUNSHADE_TOO_FAST,
   BLOCKED_UNLOCK,
   REFUSED_NEVER,
   REFUSED_NOT_YET,
   REFUSED_NOT_FITTED,
   REFUSED_PRESENCE_UNKNOWN,
   COMMAND_OFF,
   NOT_REACHED;

   private static final EnumEntries<VoiceGateOutcome> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoiceGateOutcome> getEntries() {
      return $ENTRIES;
   }
}
