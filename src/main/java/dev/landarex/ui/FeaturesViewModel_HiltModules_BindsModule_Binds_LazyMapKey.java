/*
 * Records FeaturesViewModel's fully qualified class name as text, next to a static field of that
 * type that is never assigned here.
 */
package dev.landarex.ui;

public final class FeaturesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FeaturesViewModel keepFieldType;

  public static String lazyClassKeyName = "dev.landarex.ui.FeaturesViewModel";
}
