/*
 * Holds LicenceViewModel's fully qualified name as a string, beside a field of that type.
 */
package dev.landarex.ui.screens;

public final class LicenceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "dev.landarex.ui.screens.LicenceViewModel";

  static LicenceViewModel keepFieldType;
}
