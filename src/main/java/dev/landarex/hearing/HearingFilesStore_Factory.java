/*
 * Supplies HearingFilesStore objects. The factory holds a Context provider and a CoroutineScope
 * provider. Each get() asks both and hands the results to newInstance. create() only wraps the
 * providers, so nothing is resolved until get() is called.
 */
package dev.landarex.hearing;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class HearingFilesStore_Factory implements Provider<HearingFilesStore> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public HearingFilesStore_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public HearingFilesStore get() {
    // Context is read before scope, matching the order of the constructor parameters.
    return newInstance(contextProvider.get(), scopeProvider.get());
  }

  public static HearingFilesStore_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new HearingFilesStore_Factory(contextProvider, scopeProvider);
  }

  public static HearingFilesStore newInstance(Context context, CoroutineScope scope) {
    return new HearingFilesStore(context, scope);
  }
}
