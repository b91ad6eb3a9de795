package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** What kind of failure this turn fell to. */
public enum VoiceFailureKind {
   NO_SPEECH,
   NO_MATCH;

   /**
    * Built once; the only entries are NO_SPEECH and NO_MATCH, in that order.
    */
   private static final EnumEntries<VoiceFailureKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VoiceFailureKind> getEntries() {
      return $ENTRIES;
   }
}
