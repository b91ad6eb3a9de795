package dev.landarex.core.voice;

/**
 * Whether writing the mirror keys is confirmed on this car. Pure data, the way
 * {@link ClimateKeysConfig} and {@link SunshadeConfig} are.
 */
public final class MirrorConfig {
   /**
    * Compile-time constant that javac inlines into callers; changing it needs them recompiled.
    */
   public static final boolean WRITE_CONFIRMED = true;
   public static final MirrorConfig INSTANCE = new MirrorConfig();

   private MirrorConfig() {
   }
}
