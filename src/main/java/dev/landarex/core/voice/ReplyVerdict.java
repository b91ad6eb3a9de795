/*
 * Nine readings of the driver's spoken reply, from confirm or cancel, through a new command or a
 * number, to silence or no microphone.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What the driver meant by the spoken reply. */
public enum ReplyVerdict {
   CONFIRMED,
   CANCELLED,
   NEW_COMMAND,
   UNCLEAR,
   SILENCE,
   NUMBER,
   NO_MICROPHONE,
   SILENCED,
   TRUSTED;

   private static final EnumEntries<ReplyVerdict> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<ReplyVerdict> getEntries() {
      return $ENTRIES;
   }
}
