/*
 * Twelve commands named in the journal, covering climate, windows, sunroof, sunshade, seat heat
 * and vent, lock, trunk, mirrors, compressor, ventilation and DUO.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * One command the journal names.
 */
public enum VoiceCommand {
   CLIMATE,
   WINDOWS,
   SUNROOF,
   SUNSHADE,
   SEAT_HEAT,
   LOCK,
   TRUNK,
   MIRRORS,
   SEAT_VENT,
   COMPRESSOR,
   VENTILATION,
   DUO;

   private static final EnumEntries<VoiceCommand> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoiceCommand> getEntries() {
      return $ENTRIES;
   }
}
