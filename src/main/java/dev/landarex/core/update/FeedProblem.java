/*
 * Six reasons an update feed can be refused: not JSON, no version code, no asset, or a bad size,
 * SHA-256 value or URL.
 */
package dev.landarex.core.update;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** A reason the update feed was refused. */
public enum FeedProblem {
   NOT_JSON,
   NO_VERSION_CODE,
   NO_ASSET,
   BAD_SIZE,
   BAD_SHA256,
   BAD_URL;

   private static final EnumEntries<FeedProblem> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<FeedProblem> getEntries() {
      return $ENTRIES;
   }
}
