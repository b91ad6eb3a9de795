/*
 * Two Hilt modules for TripsViewModel: BindsModule declares binds(), taking TripsViewModel and
 * returning ViewModel; KeyModule.provide() always returns true.
 */
package dev.landarex.ui;

import androidx.lifecycle.ViewModel;

public final class TripsViewModel_HiltModules {
  private TripsViewModel_HiltModules() {
  }

  public static abstract class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(TripsViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
