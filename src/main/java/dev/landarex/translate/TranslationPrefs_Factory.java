/*
 * Supplies TranslationPrefs objects that depend only on a Context, read from the stored provider
 * each time get() is called.
 */
package dev.landarex.translate;

import android.content.Context;

import dagger.internal.Provider;

public final class TranslationPrefs_Factory implements Provider<TranslationPrefs> {
  private final javax.inject.Provider<Context> contextProvider;

  public TranslationPrefs_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TranslationPrefs get() {
    // Each call builds a new TranslationPrefs; the factory holds no state beyond the provider
    // reference.
    return newInstance(contextProvider.get());
  }

  public static TranslationPrefs_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new TranslationPrefs_Factory(contextProvider);
  }

  public static TranslationPrefs newInstance(Context context) {
    return new TranslationPrefs(context);
  }
}
