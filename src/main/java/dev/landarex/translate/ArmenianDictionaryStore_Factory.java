/*
 * Builds ArmenianDictionaryStore objects on demand from a Context and a CoroutineScope, each taken
 * from its own injected provider. get() reads both providers and hands the values to newInstance,
 * which calls the constructor, while create only wraps two providers in a new factory.
 */
package dev.landarex.translate;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ArmenianDictionaryStore_Factory implements Provider<ArmenianDictionaryStore> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public ArmenianDictionaryStore_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public ArmenianDictionaryStore get() {
    // Both providers are asked again on every call, and nothing is cached, so each get() yields a
    // new store.
    return newInstance(contextProvider.get(), scopeProvider.get());
  }

  public static ArmenianDictionaryStore_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new ArmenianDictionaryStore_Factory(contextProvider, scopeProvider);
  }

  public static ArmenianDictionaryStore newInstance(Context context, CoroutineScope scope) {
    return new ArmenianDictionaryStore(context, scope);
  }
}
