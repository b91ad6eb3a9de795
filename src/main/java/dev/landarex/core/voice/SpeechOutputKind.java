/*
 * Four ways an answer can be delivered: the platform speech engine, an online voice, clips bundled
 * with the app, or text only.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum SpeechOutputKind {
   PLATFORM_ENGINE,
   ONLINE_VOICE,
   BUNDLED_CLIPS,
   TEXT_ONLY;

   private static final EnumEntries<SpeechOutputKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<SpeechOutputKind> getEntries() {
      return $ENTRIES;
   }
}
