/*
 * Builds CarHealthMonitor objects for Dagger from providers of an Android Context, the vehicle
 * repository, the trips feature and a kotlinx CoroutineScope. The constructor and create only
 * store the four providers. get resolves them when it is called and passes them to newInstance in
 * the constructor's parameter order, so every get call creates a new monitor.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.trips.TripsFeature;

import kotlinx.coroutines.CoroutineScope;

public final class CarHealthMonitor_Factory implements Provider<CarHealthMonitor> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<TripsFeature> tripsProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  @Override
  public CarHealthMonitor get() {
    // The CoroutineScope is read from its provider on every call, so whether two monitors share
    // one scope depends on that provider's binding and not on this factory.
    return newInstance(contextProvider.get(), vehicleProvider.get(), tripsProvider.get(), scopeProvider.get());
  }

  public CarHealthMonitor_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.vehicleProvider = vehicleProvider;
    this.tripsProvider = tripsProvider;
    this.scopeProvider = scopeProvider;
  }

  public static CarHealthMonitor_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new CarHealthMonitor_Factory(contextProvider, vehicleProvider, tripsProvider, scopeProvider);
  }

  public static CarHealthMonitor newInstance(Context context, VehicleRepository vehicle,
      TripsFeature trips, CoroutineScope scope) {
    return new CarHealthMonitor(context, vehicle, trips, scope);
  }
}
