/*
 * Exposes AssistantViewModel_HiltModules.KeyModule.provide as a Provider<Boolean> through one
 * shared instance, which the nested holder class creates the first time create is called.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

public final class AssistantViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AssistantViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialised only when this line first touches it, so the single instance
    // is created lazily and just once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AssistantViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    private static final AssistantViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AssistantViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
