/*
 * Six reasons a downloaded update is rejected, covering its size, SHA-256 digest, archive format,
 * package, version, and whether that version is newer.
 */
package dev.landarex.core.update;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

/** Why a downloaded update was refused. */
public enum VerifyRefusal {
   SIZE,
   SHA256,
   NOT_AN_ARCHIVE,
   OTHER_PACKAGE,
   OTHER_VERSION,
   NOT_NEWER;

   private static final EnumEntries<VerifyRefusal> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<VerifyRefusal> getEntries() {
      return $ENTRIES;
   }
}
