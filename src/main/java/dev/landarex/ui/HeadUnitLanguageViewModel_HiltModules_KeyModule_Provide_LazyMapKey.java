/*
 * The KeyModule counterpart: HeadUnitLanguageViewModel's class name as a string key and a typed
 * field.
 */
package dev.landarex.ui;

public final class HeadUnitLanguageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =
      "dev.landarex.ui.HeadUnitLanguageViewModel";

  static HeadUnitLanguageViewModel keepFieldType;
}
