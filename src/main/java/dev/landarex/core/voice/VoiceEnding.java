/*
 * Eighteen turn endings for the journal: no speech or no match, read answers, refusals, cancels
 * and timeouts, actions, press cancels, supersession, microphone problems, app launches, assistant
 * results, and a catch-all ERROR.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What ended a turn, for the decision journal. */
public enum VoiceEnding {
   NO_SPEECH,
   NO_MATCH,
   READ_ANSWERED,
   REFUSED,
   CANCELLED,
   TIMED_OUT,
   ACTED,
   PRESS_CANCELLED,
   SUPERSEDED,
   NO_MICROPHONE,
   SILENCED,
   APP_OPENED,
   APP_NOT_FOUND,
   ASSISTANT_ANSWERED,
   ASSISTANT_ACTION,
   ASSISTANT_ACTION_FAILED,
   ASSISTANT_ASKED,
   ERROR;

   private static final EnumEntries<VoiceEnding> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoiceEnding> getEntries() {
      return $ENTRIES;
   }
}
