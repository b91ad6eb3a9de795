/*
 * Twelve reasons an answer is left unspoken, each mapped by render to a fixed lowercase text line;
 * the switch has a case for every constant, so render returns a line for any value.
 */
package dev.landarex.core.voice;

import kotlin.enums.EnumEntriesKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;

/**
 * Why an answer is not spoken; {@link #render()} gives the text line for it.
 */
public enum SkipReason {
   ENGINE_DID_NOT_BIND,
   LANGUAGE_MISSING_DATA,
   LANGUAGE_NOT_SUPPORTED,
   LANGUAGE_NOT_ASKED,
   NO_ENGINE_INSTALLED,
   NOT_BUILT,
   OFFLINE,
   NOT_COVERED,
   NO_VOICE,
   CLIPS_MISSING,
   LANGUAGE_NOT_SPOKEN,
   NOT_LOADED;

   private static final EnumEntries<SkipReason> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<SkipReason> getEntries() {
      return $ENTRIES;
   }

   /**
    * Several lines differ from the constant name, so the text is not just the lowercased name:
    * ENGINE_DID_NOT_BIND gives did not bind, NOT_COVERED gives sentence not covered, NO_VOICE
    * gives no voice recorded yet.
    */
   public final String render() {
      switch (this) {
         case ENGINE_DID_NOT_BIND:
            return "did not bind";
         case LANGUAGE_MISSING_DATA:
            return "language data missing";
         case LANGUAGE_NOT_SUPPORTED:
            return "language not supported";
         case LANGUAGE_NOT_ASKED:
            return "language not asked";
         case NO_ENGINE_INSTALLED:
            return "no engine installed";
         case NOT_BUILT:
            return "not built";
         case OFFLINE:
            return "offline";
         case NOT_COVERED:
            return "sentence not covered";
         case NO_VOICE:
            return "no voice recorded yet";
         case CLIPS_MISSING:
            return "clips missing";
         case LANGUAGE_NOT_SPOKEN:
            return "language not spoken in this build";
         case NOT_LOADED:
            return "not loaded";
         // Reached only if a constant is added without a case here; it then throws
         // NoWhenBranchMatchedException rather than returning null.
         default:
            throw new NoWhenBranchMatchedException();
      }
   }
}
