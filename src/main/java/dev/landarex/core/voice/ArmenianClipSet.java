package dev.landarex.core.voice;

/**
 * Which set of Armenian recordings is in the build, and where its assets live. The build ships
 * exactly one set.
 */
public final class ArmenianClipSet {
   public static final String SET = "hy1";
   public static final String ASSET_DIR = "voice/hy";
   /**
    * Must stay ASSET_DIR + "/" + SET. These are compile-time constants, so callers need
    * recompiling after a change.
    */
   public static final String CLIP_DIR = "voice/hy/hy1";
   public static final ArmenianClipSet INSTANCE = new ArmenianClipSet();

   private ArmenianClipSet() {
   }
}
