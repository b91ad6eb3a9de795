/*
 * Supplies RemoteControlLoop to Dagger by gathering eight dependencies: the licence manager,
 * licence client, licence gate, vehicle writer, vehicle repository, car status reporter, sentry
 * state and coroutine scope. create stores the providers, get resolves them all at once, and
 * newInstance calls the constructor with them in that order. CarStatusReporter is built by its own
 * factory, so asking for this loop can in turn resolve the reporter's seven immediate
 * dependencies. The reporter's dashboards and adbKeep inputs stay deferred behind Lazy.
 */
package dev.landarex.licence;

import dagger.internal.Provider;

import dev.landarex.car.VehicleRepository;
import dev.landarex.car.VehicleWriter;

import kotlinx.coroutines.CoroutineScope;

public final class RemoteControlLoop_Factory implements Provider<RemoteControlLoop> {
  private final javax.inject.Provider<LicenceManager> licenceProvider;

  private final javax.inject.Provider<LicenceClient> clientProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<VehicleWriter> writerProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  /**
   * This dependency is not wrapped in a Lazy, so the reporter is fully built before the loop is
   * constructed.
   */
  private final javax.inject.Provider<CarStatusReporter> carStatusProvider;

  private final javax.inject.Provider<SentryState> sentryProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public RemoteControlLoop_Factory(javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<LicenceClient> clientProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<VehicleWriter> writerProvider, javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<CarStatusReporter> carStatusProvider, javax.inject.Provider<SentryState> sentryProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.licenceProvider = licenceProvider;
    this.clientProvider = clientProvider;
    this.gateProvider = gateProvider;
    this.writerProvider = writerProvider;
    this.vehicleProvider = vehicleProvider;
    this.carStatusProvider = carStatusProvider;
    this.sentryProvider = sentryProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public RemoteControlLoop get() {
    // Every call resolves each provider again. The manager, client and gate passed here are
    // whatever those providers return at this moment, and they match the instances held elsewhere
    // only if their bindings are cached.
    return newInstance(licenceProvider.get(), clientProvider.get(), gateProvider.get(), writerProvider.get(), vehicleProvider.get(), carStatusProvider.get(), sentryProvider.get(), scopeProvider.get());
  }

  public static RemoteControlLoop_Factory create(javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<LicenceClient> clientProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<VehicleWriter> writerProvider, javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<CarStatusReporter> carStatusProvider, javax.inject.Provider<SentryState> sentryProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new RemoteControlLoop_Factory(licenceProvider, clientProvider, gateProvider, writerProvider, vehicleProvider, carStatusProvider, sentryProvider, scopeProvider);
  }

  public static RemoteControlLoop newInstance(LicenceManager licence, LicenceClient client,
      LicenceGate gate, VehicleWriter writer, VehicleRepository vehicle,
      CarStatusReporter carStatus, SentryState sentry, CoroutineScope scope) {
    return new RemoteControlLoop(licence, client, gate, writer, vehicle, carStatus, sentry, scope);
  }
}
