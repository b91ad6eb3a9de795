/*
 * Builds UpdatesViewModel objects for Dagger: get() takes an UpdateManager from the held provider
 * and passes it to newInstance, which calls the constructor.
 */
package dev.landarex.ui.screens;

import dagger.internal.Provider;

import dev.landarex.update.UpdateManager;

public final class UpdatesViewModel_Factory implements Provider<UpdatesViewModel> {
  private final javax.inject.Provider<UpdateManager> updatesProvider;

  public UpdatesViewModel_Factory(javax.inject.Provider<UpdateManager> updatesProvider) {
    this.updatesProvider = updatesProvider;
  }

  @Override
  public UpdatesViewModel get() {
    // A new view model is built on every call, and the provider is queried each time.
    return newInstance(updatesProvider.get());
  }

  public static UpdatesViewModel_Factory create(javax.inject.Provider<UpdateManager> updatesProvider) {
    return new UpdatesViewModel_Factory(updatesProvider);
  }

  public static UpdatesViewModel newInstance(UpdateManager updates) {
    return new UpdatesViewModel(updates);
  }
}
