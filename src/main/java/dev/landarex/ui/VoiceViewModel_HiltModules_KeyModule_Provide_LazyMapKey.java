/*
 * Holds VoiceViewModel's fully qualified name as a string, beside a typed field.
 */
package dev.landarex.ui;

public final class VoiceViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "dev.landarex.ui.VoiceViewModel";

  static VoiceViewModel keepFieldType;
}
