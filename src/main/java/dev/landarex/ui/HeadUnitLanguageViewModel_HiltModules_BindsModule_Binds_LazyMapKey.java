/*
 * Holds HeadUnitLanguageViewModel's class name as a string key, plus a field of that type.
 */
package dev.landarex.ui;

public final class HeadUnitLanguageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "dev.landarex.ui.HeadUnitLanguageViewModel";

  static HeadUnitLanguageViewModel keepFieldType;
}
