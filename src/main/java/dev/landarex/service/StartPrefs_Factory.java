/*
 * Builds StartPrefs from a single Context provider. The get() method resolves the Context and
 * passes it to newInstance, which calls the constructor.
 */
package dev.landarex.service;

import android.content.Context;

import dagger.internal.Provider;

public final class StartPrefs_Factory implements Provider<StartPrefs> {
  private final javax.inject.Provider<Context> contextProvider;

  public StartPrefs_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StartPrefs get() {
    // Each call creates a new StartPrefs, because the factory holds no instance.
    return newInstance(contextProvider.get());
  }

  public static StartPrefs_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new StartPrefs_Factory(contextProvider);
  }

  public static StartPrefs newInstance(Context context) {
    return new StartPrefs(context);
  }
}
