/*
 * Exposes TripsViewModel_HiltModules.KeyModule.provide(), which always returns true, as a
 * Provider<Boolean>; create() returns one shared instance that the nested holder class builds on
 * first access.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

public final class TripsViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TripsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TripsViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    private static final TripsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripsViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
