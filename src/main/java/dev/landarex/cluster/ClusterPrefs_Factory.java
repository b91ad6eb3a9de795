/*
 * Builds a ClusterPrefs from a single Context provider. Every get() asks the provider for a
 * Context and returns a new ClusterPrefs, keeping nothing between calls.
 */
package dev.landarex.cluster;

import android.content.Context;

import dagger.internal.Provider;

public final class ClusterPrefs_Factory implements Provider<ClusterPrefs> {
  private final javax.inject.Provider<Context> contextProvider;

  public ClusterPrefs_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ClusterPrefs get() {
    return newInstance(contextProvider.get());
  }

  public static ClusterPrefs_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new ClusterPrefs_Factory(contextProvider);
  }

  public static ClusterPrefs newInstance(Context context) {
    return new ClusterPrefs(context);
  }
}
