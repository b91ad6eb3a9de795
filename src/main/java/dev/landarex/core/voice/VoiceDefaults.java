package dev.landarex.core.voice;

/**
 * Voice defaults: the key code that triggers listening.
 */
public final class VoiceDefaults {
   /**
    * Compile-time constant that javac copies into callers, so changing it needs their recompile.
    */
   public static final int TRIGGER_KEY_CODE = 320;
   public static final VoiceDefaults INSTANCE = new VoiceDefaults();

   private VoiceDefaults() {
   }
}
