package dev.landarex.core.voice;

/**
 * Whether writing the sunshade keys is confirmed on this car. Pure data, the way
 * {@link ClimateKeysConfig} is.
 */
public final class SunshadeConfig {
   /**
    * Compile-time constant that javac inlines into callers, so they need recompiling after a
    * change.
    */
   public static final boolean WRITE_CONFIRMED = true;
   public static final SunshadeConfig INSTANCE = new SunshadeConfig();

   private SunshadeConfig() {
   }
}
