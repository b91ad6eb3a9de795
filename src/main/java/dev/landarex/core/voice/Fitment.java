package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/**
 * What the car reported about a part. "Not fitted" and "not known" are kept apart.
 */
public enum Fitment {
   FITTED,
   NOT_FITTED,
   /**
    * SunroofPresence returns this for no snapshot, or when no signal says either way.
    */
   UNKNOWN;

   private static final EnumEntries<Fitment> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<Fitment> getEntries() {
      return $ENTRIES;
   }
}
