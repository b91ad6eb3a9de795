/*
 * Supplies the KeyModule flag as a Provider. create returns one shared instance held in
 * InstanceHolder, and get boxes the result of provide(). provide forwards to KeyModule.provide and
 * so yields true.
 */
package dev.landarex.ui.screens;

import dagger.internal.Provider;

public final class UpdatesViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UpdatesViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UpdatesViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    private static final UpdatesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UpdatesViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
