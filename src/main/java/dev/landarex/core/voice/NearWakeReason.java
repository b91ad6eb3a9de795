package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * Why a near wake did not open listening, with the words written to the journal for it.
 */
public enum NearWakeReason {
   /**
    * The journal text is what gets written for this reason, so changing it changes the journal
    * lines.
    */
   NOT_ALONE("not alone"),
   BELOW_THE_BAR("below the bar");

   private static final EnumEntries<NearWakeReason> $ENTRIES = EnumEntriesKt.enumEntries(values());
   private final String journal;

   public static EnumEntries<NearWakeReason> getEntries() {
      return $ENTRIES;
   }

   private NearWakeReason(String journal) {
      this.journal = journal;
   }

   /**
    * Returns the fixed journal text given to the constructor.
    */
   public final String getJournal() {
      return this.journal;
   }
}
