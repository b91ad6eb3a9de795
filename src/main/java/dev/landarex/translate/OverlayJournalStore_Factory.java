/*
 * Supplies OverlayJournalStore objects that need a Context and a CoroutineScope. Construction is
 * deferred: the factory keeps only the two providers, and each get() reads both and passes them to
 * newInstance, which calls the store's constructor.
 */
package dev.landarex.translate;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class OverlayJournalStore_Factory implements Provider<OverlayJournalStore> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public OverlayJournalStore_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public OverlayJournalStore get() {
    // No caching happens here, so two calls give two distinct store objects.
    return newInstance(contextProvider.get(), scopeProvider.get());
  }

  public static OverlayJournalStore_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new OverlayJournalStore_Factory(contextProvider, scopeProvider);
  }

  public static OverlayJournalStore newInstance(Context context, CoroutineScope scope) {
    return new OverlayJournalStore(context, scope);
  }
}
