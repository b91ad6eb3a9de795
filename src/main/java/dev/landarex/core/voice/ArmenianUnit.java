/*
 * Maps seven manifest unit keys to the Armenian word spoken for each; each constant's key and word
 * are set once in its constructor and never change.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Manifest unit key → the Armenian word spoken for it. The id is the key with a `unit_` prefix.
 */
public enum ArmenianUnit {
   PERCENT("percent", "տոկոս"),
   DEGREE("degree", "աստիճան"),
   KILOMETRE("km", "կիլոմետր"),
   KMH("kmh", "կիլոմետր ժամում"),
   HOUR("hour", "ժամ"),
   MINUTE("minute", "րոպե"),
   SECOND("second", "վայրկյան");

   private static final EnumEntries<ArmenianUnit> $ENTRIES = EnumEntriesKt.enumEntries(values());
   private final String key;
   private final String word;

   public static EnumEntries<ArmenianUnit> getEntries() {
      return $ENTRIES;
   }

   private ArmenianUnit(String key, String word) {
      this.key = key;
      this.word = word;
   }

   public final String getKey() {
      return this.key;
   }

   public final String getWord() {
      return this.word;
   }

   /**
    * Builds the id on each call by prefixing the key, not the constant name, so KILOMETRE gives
    * unit_km and KMH gives unit_kmh.
    */
   public final String getId() {
      return "unit_" + this.key;
   }
}
