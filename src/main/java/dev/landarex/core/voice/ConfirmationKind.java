package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What confirmation a resolved command wants before it may act. */
public enum ConfirmationKind {
   READBACK_THEN_ACT,
   ASK_FIRST;

   /**
    * Built once at class load; getEntries always returns this list.
    */
   private static final EnumEntries<ConfirmationKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<ConfirmationKind> getEntries() {
      return $ENTRIES;
   }
}
