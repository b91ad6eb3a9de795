/*
 * Builds TripsViewModel from a TripsFeature and an Android Context, each taken from its own
 * provider; create() forwards to the constructor, and newInstance() calls TripsViewModel's
 * constructor directly.
 */
package dev.landarex.ui;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.trips.TripsFeature;

public final class TripsViewModel_Factory implements Provider<TripsViewModel> {
  private final javax.inject.Provider<TripsFeature> tripsProvider;

  private final javax.inject.Provider<Context> contextProvider;

  public TripsViewModel_Factory(javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<Context> contextProvider) {
    this.tripsProvider = tripsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public TripsViewModel get() {
    // Both providers are asked on every call, so each get() returns a new TripsViewModel; trips is
    // resolved before context.
    return newInstance(tripsProvider.get(), contextProvider.get());
  }

  public static TripsViewModel_Factory create(javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<Context> contextProvider) {
    return new TripsViewModel_Factory(tripsProvider, contextProvider);
  }

  public static TripsViewModel newInstance(TripsFeature trips, Context context) {
    return new TripsViewModel(trips, context);
  }
}
