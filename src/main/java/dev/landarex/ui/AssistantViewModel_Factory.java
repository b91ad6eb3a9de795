/*
 * Supplies AssistantViewModel instances to Dagger by reading one AssistantController from the
 * stored provider and passing it to the static newInstance.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

import dev.landarex.assistant.AssistantController;

public final class AssistantViewModel_Factory implements Provider<AssistantViewModel> {
  private final javax.inject.Provider<AssistantController> controllerProvider;

  public AssistantViewModel_Factory(javax.inject.Provider<AssistantController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public AssistantViewModel get() {
    // The controller provider is read on every call, so each call returns a new view model.
    return newInstance(controllerProvider.get());
  }

  public static AssistantViewModel_Factory create(
      javax.inject.Provider<AssistantController> controllerProvider) {
    return new AssistantViewModel_Factory(controllerProvider);
  }

  /**
   * Builds a view model directly from a controller the caller already has.
   */
  public static AssistantViewModel newInstance(AssistantController controller) {
    return new AssistantViewModel(controller);
  }
}
