/*
 * Lists four trip origins: the app's own recording, car history in plain and upgraded form, and
 * manual entry, in declaration order via getEntries.
 */
package dev.landarex.core.trips;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Where a trip came from. */
public enum TripSource {
   OWN_RECORDING,
   CAR_HISTORY,
   CAR_HISTORY_UPGRADED,
   MANUAL;

   private static final EnumEntries<TripSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<TripSource> getEntries() {
      return $ENTRIES;
   }
}
