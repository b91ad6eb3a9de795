/*
 * Builds VoiceViewModel objects from two providers. get() asks for a VoiceController and then a
 * VoiceSessionRouter, and hands both to newInstance, which calls the constructor. create only
 * wraps the two providers in a new factory.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

import dev.landarex.voice.VoiceController;
import dev.landarex.voice.VoiceSessionRouter;

public final class VoiceViewModel_Factory implements Provider<VoiceViewModel> {
  private final javax.inject.Provider<VoiceController> controllerProvider;

  private final javax.inject.Provider<VoiceSessionRouter> routerProvider;

  public VoiceViewModel_Factory(javax.inject.Provider<VoiceController> controllerProvider,
      javax.inject.Provider<VoiceSessionRouter> routerProvider) {
    this.controllerProvider = controllerProvider;
    this.routerProvider = routerProvider;
  }

  @Override
  public VoiceViewModel get() {
    // Each call builds a new view model and queries both providers again; no instance is kept
    // here.
    return newInstance(controllerProvider.get(), routerProvider.get());
  }

  public static VoiceViewModel_Factory create(javax.inject.Provider<VoiceController> controllerProvider,
      javax.inject.Provider<VoiceSessionRouter> routerProvider) {
    return new VoiceViewModel_Factory(controllerProvider, routerProvider);
  }

  public static VoiceViewModel newInstance(VoiceController controller, VoiceSessionRouter router) {
    return new VoiceViewModel(controller, router);
  }
}
