/*
 * Pairs the TripsViewModel class name string with a field of that type.
 */
package dev.landarex.ui;

public final class TripsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "dev.landarex.ui.TripsViewModel";

  static TripsViewModel keepFieldType;
}
