/*
 * Holds two nested Hilt modules for HeadUnitLanguageViewModel: one declares it under the ViewModel
 * supertype, the other supplies a constant key flag.
 */
package dev.landarex.ui;

import androidx.lifecycle.ViewModel;

public final class HeadUnitLanguageViewModel_HiltModules {
  private HeadUnitLanguageViewModel_HiltModules() {}

  public abstract static class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(HeadUnitLanguageViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      // Always true; the method takes no input that could change it.
      return true;
    }
  }
}
