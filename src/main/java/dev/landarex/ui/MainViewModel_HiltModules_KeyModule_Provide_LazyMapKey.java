/*
 * KeyModule counterpart: MainViewModel's class name as a string key, plus a typed field.
 */
package dev.landarex.ui;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName =
      "dev.landarex.ui.MainViewModel";

  static MainViewModel keepFieldType;
}
