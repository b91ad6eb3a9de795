/*
 * Holds MainViewModel's class name as a string key and a typed field.
 */
package dev.landarex.ui;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "dev.landarex.ui.MainViewModel";

  static MainViewModel keepFieldType;
}
