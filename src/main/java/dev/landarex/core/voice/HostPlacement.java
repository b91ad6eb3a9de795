package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Where the voice host is shown, or whether to give up on showing it. */
public enum HostPlacement {
   SHOW_HERE,
   MOVE_TO_DEFAULT,
   GIVE_UP;

   /**
    * Shared entries list, ordered SHOW_HERE, MOVE_TO_DEFAULT, GIVE_UP as declared.
    */
   private static final EnumEntries<HostPlacement> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<HostPlacement> getEntries() {
      return $ENTRIES;
   }
}
