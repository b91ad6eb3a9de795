package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What a press is to do when another is already running. */
public enum PressOver {
   START,
   CANCEL,
   REPLACE;

   /**
    * Built once from values(), ordered START, CANCEL, REPLACE.
    */
   private static final EnumEntries<PressOver> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<PressOver> getEntries() {
      return $ENTRIES;
   }
}
