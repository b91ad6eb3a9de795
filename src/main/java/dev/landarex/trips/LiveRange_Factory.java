/*
 * Supplies LiveRange objects to Dagger: the two stored javax.inject providers are asked for a
 * VehicleRepository and a CoroutineScope, and the static newInstance passes them to the LiveRange
 * constructor.
 */
package dev.landarex.trips;

import dagger.internal.Provider;

import dev.landarex.car.VehicleRepository;

import kotlinx.coroutines.CoroutineScope;

public final class LiveRange_Factory implements Provider<LiveRange> {
  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public LiveRange_Factory(javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.vehicleProvider = vehicleProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public LiveRange get() {
    // Both providers are read again on every call, so each call builds a new LiveRange; whether
    // its dependencies are shared depends on how those providers are scoped.
    return newInstance(vehicleProvider.get(), scopeProvider.get());
  }

  public static LiveRange_Factory create(javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new LiveRange_Factory(vehicleProvider, scopeProvider);
  }

  /**
   * Lets callers build a LiveRange from values they already hold, without creating the factory or
   * its providers.
   */
  public static LiveRange newInstance(VehicleRepository vehicle, CoroutineScope scope) {
    return new LiveRange(vehicle, scope);
  }
}
