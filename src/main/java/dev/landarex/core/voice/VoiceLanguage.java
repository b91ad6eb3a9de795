package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * The language the car speaks. Held in code, not in a setting: it has one answer per build.
 */
public enum VoiceLanguage {
   /**
    * This is the only constant, so code that switches on the language has a single case.
    */
   RUSSIAN;

   private static final EnumEntries<VoiceLanguage> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoiceLanguage> getEntries() {
      return $ENTRIES;
   }
}
