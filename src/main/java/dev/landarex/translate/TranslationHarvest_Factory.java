/*
 * Supplies TranslationHarvest objects, each constructed from a Context and a CoroutineScope. The
 * factory stores two providers and waits until get(), which reads them and forwards the values to
 * newInstance.
 */
package dev.landarex.translate;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class TranslationHarvest_Factory implements Provider<TranslationHarvest> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public TranslationHarvest_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public TranslationHarvest get() {
    // Because nothing is cached, repeated calls give separate TranslationHarvest objects, each
    // given whatever the providers return at that point.
    return newInstance(contextProvider.get(), scopeProvider.get());
  }

  public static TranslationHarvest_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new TranslationHarvest_Factory(contextProvider, scopeProvider);
  }

  public static TranslationHarvest newInstance(Context context, CoroutineScope scope) {
    return new TranslationHarvest(context, scope);
  }
}
