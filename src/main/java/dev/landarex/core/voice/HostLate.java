package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What a result that arrives after its turn has ended should do. */
public enum HostLate {
   RUN_DIRECTLY,
   KEEP_WAITING;

   /**
    * Built once from values(); both constants appear in declaration order.
    */
   private static final EnumEntries<HostLate> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<HostLate> getEntries() {
      return $ENTRIES;
   }
}
