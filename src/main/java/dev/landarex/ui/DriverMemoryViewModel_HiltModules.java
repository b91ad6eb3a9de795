/*
 * Holds two nested Hilt modules for DriverMemoryViewModel: one declares it under the ViewModel
 * supertype, the other supplies a constant key flag.
 */
package dev.landarex.ui;

import androidx.lifecycle.ViewModel;

public final class DriverMemoryViewModel_HiltModules {
  private DriverMemoryViewModel_HiltModules() {}

  public abstract static class BindsModule {
    private BindsModule() {}

    public abstract ViewModel binds(DriverMemoryViewModel vm);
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
