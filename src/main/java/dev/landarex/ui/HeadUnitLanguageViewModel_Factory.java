/*
 * Supplies HeadUnitLanguageViewModel instances to Dagger by reading one HeadUnitLanguagePort from
 * the stored provider and passing it to the static newInstance.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

import dev.landarex.language.HeadUnitLanguagePort;

public final class HeadUnitLanguageViewModel_Factory implements Provider<HeadUnitLanguageViewModel> {
  private final javax.inject.Provider<HeadUnitLanguagePort> portProvider;

  public HeadUnitLanguageViewModel_Factory(javax.inject.Provider<HeadUnitLanguagePort> portProvider) {
    this.portProvider = portProvider;
  }

  @Override
  public HeadUnitLanguageViewModel get() {
    // The port provider is read on every call, so each call returns a new view model.
    return newInstance(portProvider.get());
  }

  public static HeadUnitLanguageViewModel_Factory create(
      javax.inject.Provider<HeadUnitLanguagePort> portProvider) {
    return new HeadUnitLanguageViewModel_Factory(portProvider);
  }

  /**
   * Builds the view model directly from a port the caller already holds.
   */
  public static HeadUnitLanguageViewModel newInstance(HeadUnitLanguagePort port) {
    return new HeadUnitLanguageViewModel(port);
  }
}
