/*
 * Produces DashboardHost objects by resolving Context, CoroutineScope, ClusterPrefs, DashboardFeed
 * and LicenceGate from their providers on every get() and passing them to newInstance.
 * DashboardFeed comes from its own provider, so each host built here may also trigger construction
 * of a feed, together with the vehicle repository, trips and live-range objects the feed needs,
 * unless those providers return shared ones.
 */
package dev.landarex.cluster;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.licence.LicenceGate;

import kotlinx.coroutines.CoroutineScope;

public final class DashboardHost_Factory implements Provider<DashboardHost> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<ClusterPrefs> prefsProvider;

  private final javax.inject.Provider<DashboardFeed> feedProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  public DashboardHost_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<ClusterPrefs> prefsProvider,
      javax.inject.Provider<DashboardFeed> feedProvider,
      javax.inject.Provider<LicenceGate> gateProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.prefsProvider = prefsProvider;
    this.feedProvider = feedProvider;
    this.gateProvider = gateProvider;
  }

  @Override
  public DashboardHost get() {
    // A throwing provider ends the call before the host is built, and any later providers are not
    // asked.
    return newInstance(contextProvider.get(), scopeProvider.get(), prefsProvider.get(), feedProvider.get(), gateProvider.get());
  }

  public static DashboardHost_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<ClusterPrefs> prefsProvider,
      javax.inject.Provider<DashboardFeed> feedProvider,
      javax.inject.Provider<LicenceGate> gateProvider) {
    return new DashboardHost_Factory(contextProvider, scopeProvider, prefsProvider, feedProvider, gateProvider);
  }

  /**
   * Passes the five values straight to the DashboardHost constructor in the same order.
   */
  public static DashboardHost newInstance(Context context, CoroutineScope scope,
      ClusterPrefs prefs, DashboardFeed feed, LicenceGate gate) {
    return new DashboardHost(context, scope, prefs, feed, gate);
  }
}
