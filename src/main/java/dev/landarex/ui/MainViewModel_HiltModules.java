/*
 * Two Hilt modules for MainViewModel: BindsModule declares binds(), taking a MainViewModel and
 * returning a ViewModel; KeyModule.provide() always returns true.
 */
package dev.landarex.ui;

import androidx.lifecycle.ViewModel;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  public static abstract class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(MainViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
