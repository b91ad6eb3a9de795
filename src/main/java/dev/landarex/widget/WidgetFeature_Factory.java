/*
 * Builds WidgetFeature objects from ten dependency providers: context, coroutine scope, widget
 * preferences, app visibility, vehicle data, trips, live range, the helper cluster port, widget
 * bounds and the licence gate. The constructor and create() only store the providers. Each get()
 * asks every provider for a value and passes all ten to newInstance, which calls the WidgetFeature
 * constructor directly. Callers already holding the dependencies can call newInstance themselves
 * and skip the providers.
 */
package dev.landarex.widget;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.car.VehicleRepository;
import dev.landarex.cluster.HelperClusterPort;
import dev.landarex.licence.LicenceGate;
import dev.landarex.trips.LiveRange;
import dev.landarex.trips.TripsFeature;

import kotlinx.coroutines.CoroutineScope;

public final class WidgetFeature_Factory implements Provider<WidgetFeature> {
  /**
   * Held as a provider rather than a value, so the context is looked up again on each get(); the
   * other nine fields follow the same pattern.
   */
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<WidgetPrefs> prefsProvider;

  private final javax.inject.Provider<AppVisibility> visibilityProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<TripsFeature> tripsProvider;

  private final javax.inject.Provider<LiveRange> liveRangeProvider;

  private final javax.inject.Provider<HelperClusterPort> portProvider;

  private final javax.inject.Provider<WidgetBounds> boundsProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is created when the factory
   * itself is built.
   */
  public WidgetFeature_Factory(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<WidgetPrefs> prefsProvider, javax.inject.Provider<AppVisibility> visibilityProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<LiveRange> liveRangeProvider, javax.inject.Provider<HelperClusterPort> portProvider,
      javax.inject.Provider<WidgetBounds> boundsProvider, javax.inject.Provider<LicenceGate> gateProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.prefsProvider = prefsProvider;
    this.visibilityProvider = visibilityProvider;
    this.vehicleProvider = vehicleProvider;
    this.tripsProvider = tripsProvider;
    this.liveRangeProvider = liveRangeProvider;
    this.portProvider = portProvider;
    this.boundsProvider = boundsProvider;
    this.gateProvider = gateProvider;
  }

  @Override
  public WidgetFeature get() {
    // Java evaluates arguments left to right, so the providers are called in constructor parameter
    // order, context first and gate last; whether each call yields a new or shared object depends
    // on that provider.
    return newInstance(contextProvider.get(), scopeProvider.get(), prefsProvider.get(), visibilityProvider.get(), vehicleProvider.get(), tripsProvider.get(), liveRangeProvider.get(), portProvider.get(), boundsProvider.get(), gateProvider.get());
  }

  public static WidgetFeature_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<WidgetPrefs> prefsProvider,
      javax.inject.Provider<AppVisibility> visibilityProvider, javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<TripsFeature> tripsProvider, javax.inject.Provider<LiveRange> liveRangeProvider,
      javax.inject.Provider<HelperClusterPort> portProvider, javax.inject.Provider<WidgetBounds> boundsProvider,
      javax.inject.Provider<LicenceGate> gateProvider) {
    return new WidgetFeature_Factory(contextProvider, scopeProvider, prefsProvider, visibilityProvider, vehicleProvider, tripsProvider, liveRangeProvider, portProvider, boundsProvider, gateProvider);
  }

  /**
   * Passes its arguments straight through in the same order, so it must stay in step with the
   * WidgetFeature constructor signature.
   */
  public static WidgetFeature newInstance(Context context, CoroutineScope scope, WidgetPrefs prefs,
      AppVisibility visibility, VehicleRepository vehicle, TripsFeature trips, LiveRange liveRange,
      HelperClusterPort port, WidgetBounds bounds, LicenceGate gate) {
    return new WidgetFeature(context, scope, prefs, visibility, vehicle, trips, liveRange, port, bounds, gate);
  }
}
