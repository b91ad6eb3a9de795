package dev.landarex.core.voice;

import kotlin.ResultKt;
import kotlin.enums.EnumEntries;

/** What a press is to do when another is already running. */
public enum PressOver {
   START,
   CANCEL,
   REPLACE;

   /**
    * Built once from values(), ordered START, CANCEL, REPLACE.
    */
   private static final EnumEntries<PressOver> $ENTRIES = ResultKt.enumEntries(values());

   public static EnumEntries<PressOver> getEntries() {
      return $ENTRIES;
   }
}
