/*
 * Exposes HeadUnitLanguageViewModel_HiltModules.KeyModule.provide() as a Provider<Boolean>, boxing
 * its result on each get(). create() returns one shared instance, which the nested holder class
 * builds the first time it is accessed.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

public final class HeadUnitLanguageViewModel_HiltModules_KeyModule_ProvideFactory implements Provider<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HeadUnitLanguageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HeadUnitLanguageViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    private static final HeadUnitLanguageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HeadUnitLanguageViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
