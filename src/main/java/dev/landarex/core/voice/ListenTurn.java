package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Which kind of speak-then-listen step a turn is. */
public enum ListenTurn {
   COMMAND,
   REPLY,
   FOLLOW_UP;

   /**
    * Built once at class load, in declaration order.
    */
   private static final EnumEntries<ListenTurn> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<ListenTurn> getEntries() {
      return $ENTRIES;
   }
}
