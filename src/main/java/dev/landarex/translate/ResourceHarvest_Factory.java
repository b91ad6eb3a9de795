/*
 * Supplies ResourceHarvest objects from a Context and a CoroutineScope. The constructor and create
 * only store the providers, and nothing is read from them until get(), which then forwards both
 * values to newInstance.
 */
package dev.landarex.translate;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ResourceHarvest_Factory implements Provider<ResourceHarvest> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public ResourceHarvest_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public ResourceHarvest get() {
    return newInstance(contextProvider.get(), scopeProvider.get());
  }

  public static ResourceHarvest_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new ResourceHarvest_Factory(contextProvider, scopeProvider);
  }

  /**
   * This static path lets a caller build a ResourceHarvest from values it already holds, bypassing
   * both providers.
   */
  public static ResourceHarvest newInstance(Context context, CoroutineScope scope) {
    return new ResourceHarvest(context, scope);
  }
}
