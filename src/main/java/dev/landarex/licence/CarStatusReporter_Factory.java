/*
 * Supplies CarStatusReporter objects to Dagger from nine dependency providers. create stores the
 * providers. get resolves seven of them right away and wraps the last two in DoubleCheck lazies.
 * newInstance forwards everything to the constructor in one fixed order. get calls each provider
 * on every request and caches nothing itself, so whether collaborators are shared depends on how
 * those providers are bound in the component.
 */
package dev.landarex.licence;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import dev.landarex.car.HelperSupervisor;

import kotlinx.coroutines.CoroutineScope;

public final class CarStatusReporter_Factory implements Provider<CarStatusReporter> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<LicenceManager> licenceProvider;

  private final javax.inject.Provider<LicenceClient> clientProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<SentryState> sentryProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  /**
   * Declared without a type argument, so the value this provider yields reaches the constructor
   * only through an untyped Lazy.
   */
  private final javax.inject.Provider dashboardsProvider;

  /**
   * Also untyped. Like dashboardsProvider, it is never called directly here and is only handed to
   * DoubleCheck.lazy inside get.
   */
  private final javax.inject.Provider adbKeepProvider;

  public CarStatusReporter_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<LicenceManager> licenceProvider, javax.inject.Provider<LicenceClient> clientProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<SentryState> sentryProvider, javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider dashboardsProvider, javax.inject.Provider adbKeepProvider) {
    this.contextProvider = contextProvider;
    this.licenceProvider = licenceProvider;
    this.clientProvider = clientProvider;
    this.scopeProvider = scopeProvider;
    this.gateProvider = gateProvider;
    this.sentryProvider = sentryProvider;
    this.supervisorProvider = supervisorProvider;
    this.dashboardsProvider = dashboardsProvider;
    this.adbKeepProvider = adbKeepProvider;
  }

  @Override
  public CarStatusReporter get() {
    // Arguments follow the constructor's parameter order. DoubleCheck.lazy postpones calling the
    // dashboards and adbKeep providers until the reporter first calls get on each Lazy, and then
    // keeps that one result. The other seven dependencies are resolved immediately, every time
    // this method runs.
    return newInstance(contextProvider.get(), licenceProvider.get(), clientProvider.get(), scopeProvider.get(), gateProvider.get(), sentryProvider.get(), supervisorProvider.get(), DoubleCheck.lazy(dashboardsProvider), DoubleCheck.lazy(adbKeepProvider));
  }

  public static CarStatusReporter_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<LicenceManager> licenceProvider, javax.inject.Provider<LicenceClient> clientProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<SentryState> sentryProvider, javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider dashboardsProvider, javax.inject.Provider adbKeepProvider) {
    return new CarStatusReporter_Factory(contextProvider, licenceProvider, clientProvider, scopeProvider, gateProvider, sentryProvider, supervisorProvider, dashboardsProvider, adbKeepProvider);
  }

  /**
   * Takes values that are already resolved and Lazy objects that are already wrapped, so it can
   * build a reporter without any providers. It adds no caching or checks of its own.
   */
  public static CarStatusReporter newInstance(Context context, LicenceManager licence,
      LicenceClient client, CoroutineScope scope, LicenceGate gate, SentryState sentry,
      HelperSupervisor supervisor, Lazy dashboards,
      Lazy adbKeep) {
    return new CarStatusReporter(context, licence, client, scope, gate, sentry, supervisor, dashboards, adbKeep);
  }
}
