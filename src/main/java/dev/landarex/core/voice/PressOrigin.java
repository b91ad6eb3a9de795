/*
 * Four sources of a voice press: a key event, an assist launch, the host being created, or a
 * handler.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Where a voice press came from. */
public enum PressOrigin {
   KEY_EVENT,
   ASSIST_LAUNCH,
   HOST_CREATED,
   HANDLER;

   private static final EnumEntries<PressOrigin> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<PressOrigin> getEntries() {
      return $ENTRIES;
   }
}
