package dev.landarex.core.update;

/**
 * When an update check is due. A pure function of its inputs, so the decision is made in one
 * place and re-made from the clock every time.
 */
public final class UpdateSchedule {
   /**
    * Six hours. The periodic test in due uses the literal one below this, so change both together.
    */
   public static final long PERIODIC_MILLIS = 21600000L;
   /**
    * Ten minutes. A check at 0 and now at 600001 gives FOREGROUND, but now at 600000 does not.
    */
   public static final long FOREGROUND_MILLIS = 600000L;
   public static final UpdateSchedule INSTANCE = new UpdateSchedule();

   private UpdateSchedule() {
   }

   // True when there was no earlier check, the clock went back, or more than the window has passed.
   private static boolean olderThan(Long lastMillis, long nowMillis, long windowMillis) {
      return lastMillis == null || nowMillis < lastMillis || nowMillis - lastMillis.longValue() > windowMillis;
   }

   /**
    * A manual check ignores readiness. Not ready suppresses every other trigger. A fresh process
    * wins before any window is looked at.
    */
   public static CheckTrigger due(boolean manual, boolean ready, boolean freshProcess, boolean inForeground, Long lastCheckMillis, long nowMillis) {
      if (manual) {
         return CheckTrigger.MANUAL;
      } else if (!ready) {
         return null;
      } else if (freshProcess) {
         return CheckTrigger.PROCESS_START;
      } else if (inForeground && olderThan(lastCheckMillis, nowMillis, FOREGROUND_MILLIS)) {
         return CheckTrigger.FOREGROUND;
      } else {
         // more than 21599999 ms means at least PERIODIC_MILLIS
         return olderThan(lastCheckMillis, nowMillis, 21599999L) ? CheckTrigger.PERIODIC : null;
      }
   }
}
