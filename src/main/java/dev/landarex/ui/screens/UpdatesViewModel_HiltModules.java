/*
 * Groups two Hilt module shapes for UpdatesViewModel: BindsModule maps it to ViewModel, and
 * KeyModule.provide always returns true.
 */
package dev.landarex.ui.screens;

import androidx.lifecycle.ViewModel;

public final class UpdatesViewModel_HiltModules {
  private UpdatesViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(UpdatesViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
