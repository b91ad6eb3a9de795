package dev.landarex.core.trips;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Where trips come from: the car's own history or the app's own recording. */
public enum TripRecordingMode {
   CAR_HISTORY,
   OWN_RECORDING;

   /**
    * Built once from values(); getEntries hands back this same list, in declaration order.
    */
   private static final EnumEntries<TripRecordingMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<TripRecordingMode> getEntries() {
      return $ENTRIES;
   }
}
