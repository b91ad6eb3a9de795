/*
 * Holds two Hilt module shapes for VoiceViewModel: BindsModule maps it to ViewModel, and
 * KeyModule.provide returns true.
 */
package dev.landarex.ui;

import androidx.lifecycle.ViewModel;

public final class VoiceViewModel_HiltModules {
  private VoiceViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(VoiceViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
