package dev.landarex.core.voice;

/**
 * Which climate keys are confirmed on this car. Pure data, decided here rather than read at
 * runtime.
 */
public final class ClimateKeysConfig {
   /**
    * Compile-time constants: javac copies them into callers, so a change needs those callers
    * recompiled.
    */
   public static final boolean VENTILATION_CONFIRMED = true;
   public static final boolean COMPRESSOR_CONFIRMED = true;
   public static final boolean DUO_CONFIRMED = true;
   public static final ClimateKeysConfig INSTANCE = new ClimateKeysConfig();

   private ClimateKeysConfig() {
   }
}
