/*
 * TripsViewModel's class name as a string key, plus a typed field.
 */
package dev.landarex.ui;

public final class TripsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName =
      "dev.landarex.ui.TripsViewModel";

  static TripsViewModel keepFieldType;
}
