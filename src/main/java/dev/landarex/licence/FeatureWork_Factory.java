/*
 * Builds FeatureWork for Dagger from a licence gate, vehicle repository, trips feature, car health
 * monitor and coroutine scope. create stores the five providers, get resolves all of them, and
 * newInstance passes them to the constructor in that order.
 */
package dev.landarex.licence;

import dagger.internal.Provider;

import dev.landarex.car.CarHealthMonitor;
import dev.landarex.car.VehicleRepository;
import dev.landarex.trips.TripsFeature;

import kotlinx.coroutines.CoroutineScope;

public final class FeatureWork_Factory implements Provider<FeatureWork> {
  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<TripsFeature> tripsProvider;

  private final javax.inject.Provider<CarHealthMonitor> carHealthProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public FeatureWork_Factory(javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<CarHealthMonitor> carHealthProvider, javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.gateProvider = gateProvider;
    this.vehicleProvider = vehicleProvider;
    this.tripsProvider = tripsProvider;
    this.carHealthProvider = carHealthProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public FeatureWork get() {
    // All five providers are called in order on every get, so any of those objects that need
    // building are built before FeatureWork itself. None of them is wrapped in a Lazy, unlike the
    // dashboards and adbKeep inputs of the reporter factory.
    return newInstance(gateProvider.get(), vehicleProvider.get(), tripsProvider.get(), carHealthProvider.get(), scopeProvider.get());
  }

  public static FeatureWork_Factory create(javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<CarHealthMonitor> carHealthProvider, javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new FeatureWork_Factory(gateProvider, vehicleProvider, tripsProvider, carHealthProvider, scopeProvider);
  }

  /**
   * The parameter order must match the argument order in get. It lets a caller that already holds
   * the five objects build a FeatureWork without this factory.
   */
  public static FeatureWork newInstance(LicenceGate gate, VehicleRepository vehicle,
      TripsFeature trips, CarHealthMonitor carHealth, CoroutineScope scope) {
    return new FeatureWork(gate, vehicle, trips, carHealth, scope);
  }
}
