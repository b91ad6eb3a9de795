/*
 * Supplies DriverMemoryViewModel instances to Dagger. A DriverMemory provider and a
 * ProfileSetupController provider are stored at construction, and each get reads both and passes
 * them to the static newInstance, which calls the view model constructor.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

import dev.landarex.assistant.DriverMemory;
import dev.landarex.assistant.ProfileSetupController;

public final class DriverMemoryViewModel_Factory implements Provider<DriverMemoryViewModel> {
  private final javax.inject.Provider<DriverMemory> memoryProvider;

  private final javax.inject.Provider<ProfileSetupController> setupProvider;

  public DriverMemoryViewModel_Factory(javax.inject.Provider<DriverMemory> memoryProvider,
      javax.inject.Provider<ProfileSetupController> setupProvider) {
    this.memoryProvider = memoryProvider;
    this.setupProvider = setupProvider;
  }

  @Override
  public DriverMemoryViewModel get() {
    // Memory is read before the setup controller on every call, so each call returns a new view
    // model whose dependencies are shared only as far as those providers' scoping allows.
    return newInstance(memoryProvider.get(), setupProvider.get());
  }

  public static DriverMemoryViewModel_Factory create(javax.inject.Provider<DriverMemory> memoryProvider,
      javax.inject.Provider<ProfileSetupController> setupProvider) {
    return new DriverMemoryViewModel_Factory(memoryProvider, setupProvider);
  }

  /**
   * Builds the view model directly from two collaborators the caller already holds.
   */
  public static DriverMemoryViewModel newInstance(DriverMemory driverMemory,
      ProfileSetupController setupController) {
    return new DriverMemoryViewModel(driverMemory, setupController);
  }
}
