package dev.landarex.core.update;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What caused an update check. */
public enum CheckTrigger {
   /**
    * Four update-check causes; UpdateSchedule.due returns MANUAL before any readiness test, then
    * tries PROCESS_START, FOREGROUND and PERIODIC in that order.
    */
   PROCESS_START,
   FOREGROUND,
   PERIODIC,
   MANUAL;

   private static final EnumEntries<CheckTrigger> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<CheckTrigger> getEntries() {
      return $ENTRIES;
   }
}
