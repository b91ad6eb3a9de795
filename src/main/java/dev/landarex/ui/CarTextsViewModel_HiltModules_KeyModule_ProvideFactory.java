/*
 * Exposes CarTextsViewModel_HiltModules.KeyModule.provide as a Provider<Boolean> through one
 * shared instance, which the nested holder class creates the first time create is called.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

public final class CarTextsViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CarTextsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialised only when this line first touches it, so the single instance
    // is created lazily and just once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CarTextsViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    private static final CarTextsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CarTextsViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
