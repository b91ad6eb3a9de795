/*
 * Supplies DictionaryStore objects built from a Context and a CoroutineScope. The constructor and
 * create only store the two providers, and neither is read until get(), which passes their values
 * to newInstance.
 */
package dev.landarex.translate;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class DictionaryStore_Factory implements Provider<DictionaryStore> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public DictionaryStore_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public DictionaryStore get() {
    // Each call builds a new DictionaryStore, and the Context and scope it receives are whatever
    // their providers return at that moment.
    return newInstance(contextProvider.get(), scopeProvider.get());
  }

  public static DictionaryStore_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new DictionaryStore_Factory(contextProvider, scopeProvider);
  }

  public static DictionaryStore newInstance(Context context, CoroutineScope scope) {
    return new DictionaryStore(context, scope);
  }
}
