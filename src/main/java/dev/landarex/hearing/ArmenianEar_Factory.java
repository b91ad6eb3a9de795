/*
 * Supplies ArmenianEar objects for Dagger. The factory keeps one provider for each constructor
 * argument (Context, HearingFilesStore, CoroutineScope). Every get() asks all three providers and
 * passes their results to newInstance. create() only stores the providers and calls none of them,
 * so no dependency is looked up until get() runs.
 */
package dev.landarex.hearing;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ArmenianEar_Factory implements Provider<ArmenianEar> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<HearingFilesStore> filesProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public ArmenianEar_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HearingFilesStore> filesProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.filesProvider = filesProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public ArmenianEar get() {
    // The providers are asked in constructor order on each call. Whether an object is shared
    // between calls depends on how each provider is scoped.
    return newInstance(contextProvider.get(), filesProvider.get(), scopeProvider.get());
  }

  public static ArmenianEar_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HearingFilesStore> filesProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new ArmenianEar_Factory(contextProvider, filesProvider, scopeProvider);
  }

  /**
   * Builds an ArmenianEar straight from values the caller already has, skipping the providers.
   */
  public static ArmenianEar newInstance(Context context, HearingFilesStore files,
      CoroutineScope scope) {
    return new ArmenianEar(context, files, scope);
  }
}
