/*
 * Assembles DashboardFeed objects from providers of VehicleRepository, LiveRange, TripsFeature, a
 * CoroutineScope and ClusterPrefs. Each get() resolves all five in that order and hands them to
 * newInstance. No Context provider is taken here; the VehicleRepository it receives was
 * constructed with its own Context. A new DashboardFeed is built every time get() is called.
 */
package dev.landarex.cluster;

import dagger.internal.Provider;

import dev.landarex.car.VehicleRepository;
import dev.landarex.trips.LiveRange;
import dev.landarex.trips.TripsFeature;

import kotlinx.coroutines.CoroutineScope;

public final class DashboardFeed_Factory implements Provider<DashboardFeed> {
  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<LiveRange> liveRangeProvider;

  private final javax.inject.Provider<TripsFeature> tripsProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<ClusterPrefs> prefsProvider;

  public DashboardFeed_Factory(javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<LiveRange> liveRangeProvider,
      javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<ClusterPrefs> prefsProvider) {
    this.vehicleProvider = vehicleProvider;
    this.liveRangeProvider = liveRangeProvider;
    this.tripsProvider = tripsProvider;
    this.scopeProvider = scopeProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DashboardFeed get() {
    // The scope is the fourth argument here but the second in DashboardHost_Factory. The order
    // must follow the DashboardFeed constructor, not the other factories.
    return newInstance(vehicleProvider.get(), liveRangeProvider.get(), tripsProvider.get(), scopeProvider.get(), prefsProvider.get());
  }

  public static DashboardFeed_Factory create(javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<LiveRange> liveRangeProvider,
      javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<ClusterPrefs> prefsProvider) {
    return new DashboardFeed_Factory(vehicleProvider, liveRangeProvider, tripsProvider, scopeProvider, prefsProvider);
  }

  /**
   * Direct construction path that takes already resolved values in constructor order.
   */
  public static DashboardFeed newInstance(VehicleRepository vehicle, LiveRange liveRange,
      TripsFeature trips, CoroutineScope scope, ClusterPrefs prefs) {
    return new DashboardFeed(vehicle, liveRange, trips, scope, prefs);
  }
}
