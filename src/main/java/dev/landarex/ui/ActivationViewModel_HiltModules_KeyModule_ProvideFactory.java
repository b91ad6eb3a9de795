/*
 * Exposes ActivationViewModel_HiltModules.KeyModule.provide as a Provider<Boolean> through one
 * shared instance, which the nested holder class creates the first time create is called.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

public final class ActivationViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ActivationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The JVM does not initialise InstanceHolder until this line first touches it, so the single
    // instance is created lazily, and class initialisation makes that creation happen only once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ActivationViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    private static final ActivationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActivationViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
