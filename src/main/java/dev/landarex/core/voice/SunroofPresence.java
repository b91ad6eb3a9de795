package dev.landarex.core.voice;

import dev.landarex.core.poll.VehicleSnapshot;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Which sunroof-side parts are fitted, from what the car reports.
 *
 * Any of a part's signals present in the snapshot means fitted; otherwise any signal the car
 * marks as absent means not fitted; otherwise, or with no snapshot, the answer is unknown.
 */
public final class SunroofPresence {
   public static final SunroofPresence INSTANCE = new SunroofPresence();
   private static final List<String> SUNROOF_SIGNALS;
   private static final List<String> SUNSHADE_SIGNALS;

   private SunroofPresence() {
   }

   /**
    * A signal present anywhere in the list wins over another signal marked absent, because every
    * key is checked for presence first. An empty list gives UNKNOWN.
    */
   private final Fitment fitment(VehicleSnapshot snapshot, List<String> signals) {
      if (snapshot == null) {
         return Fitment.UNKNOWN;
      }
      for (String signal : signals) {
         // Only the key counts, whatever value it holds.
         if (snapshot.getValues().containsKey(signal)) {
            return Fitment.FITTED;
         }
      }
      for (String signal : signals) {
         if (snapshot.isAbsentOnThisCar(signal)) {
            return Fitment.NOT_FITTED;
         }
      }
      return Fitment.UNKNOWN;
   }

   public final Fitment sunroof(VehicleSnapshot snapshot) {
      return this.fitment(snapshot, SUNROOF_SIGNALS);
   }

   public final Fitment sunshade(VehicleSnapshot snapshot) {
      return this.fitment(snapshot, SUNSHADE_SIGNALS);
   }

   static {
      SUNROOF_SIGNALS = CollectionsKt.listOf(new String[]{"sunroofPanoramaOnline", "sunroofInitState"});
      // The sunshade has a single signal, so its answer rests on that one key.
      SUNSHADE_SIGNALS = CollectionsKt.listOf("sunroofWindoblindInitState");
   }
}
