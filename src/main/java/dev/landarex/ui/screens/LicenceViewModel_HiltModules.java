/*
 * Groups two Hilt module shapes for LicenceViewModel: BindsModule maps it to ViewModel, and
 * KeyModule.provide always returns true.
 */
package dev.landarex.ui.screens;

import androidx.lifecycle.ViewModel;

public final class LicenceViewModel_HiltModules {
  private LicenceViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(LicenceViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
