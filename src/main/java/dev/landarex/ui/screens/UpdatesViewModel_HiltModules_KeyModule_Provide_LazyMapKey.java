/*
 * Holds UpdatesViewModel's fully qualified name as a string, beside a field of that type.
 */
package dev.landarex.ui.screens;

public final class UpdatesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "dev.landarex.ui.screens.UpdatesViewModel";

  static UpdatesViewModel keepFieldType;
}
