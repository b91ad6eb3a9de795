/*
 * Holds two nested Hilt modules for FeaturesViewModel: one declares it under the ViewModel
 * supertype, the other supplies a constant key flag.
 */
package dev.landarex.ui;

import androidx.lifecycle.ViewModel;

public final class FeaturesViewModel_HiltModules {
  private FeaturesViewModel_HiltModules() {}

  public abstract static class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(FeaturesViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Always returns true; no input can change the result.
     */
    public static boolean provide() {
      return true;
    }
  }
}
