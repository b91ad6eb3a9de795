/*
 * Creates ClusterController objects from seven providers: Context, HelperClusterPort,
 * ClusterPrefs, a CoroutineScope, HelperSupervisor, DashboardHost and LicenceGate. Each get()
 * resolves all seven eagerly, in that order, and passes them to newInstance. The DashboardHost is
 * therefore built or fetched when the controller is created, whereas HelperClusterPort_Factory
 * defers its DashboardHost behind a Lazy. The factory keeps no instance of its own, so repeated
 * get() calls construct separate controllers.
 */
package dev.landarex.cluster;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.car.HelperSupervisor;
import dev.landarex.licence.LicenceGate;

import kotlinx.coroutines.CoroutineScope;

public final class ClusterController_Factory implements Provider<ClusterController> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<HelperClusterPort> portProvider;

  private final javax.inject.Provider<ClusterPrefs> prefsProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<DashboardHost> dashboardsProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  public ClusterController_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperClusterPort> portProvider,
      javax.inject.Provider<ClusterPrefs> prefsProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<DashboardHost> dashboardsProvider,
      javax.inject.Provider<LicenceGate> gateProvider) {
    this.contextProvider = contextProvider;
    this.portProvider = portProvider;
    this.prefsProvider = prefsProvider;
    this.scopeProvider = scopeProvider;
    this.supervisorProvider = supervisorProvider;
    this.dashboardsProvider = dashboardsProvider;
    this.gateProvider = gateProvider;
  }

  @Override
  public ClusterController get() {
    // The providers are queried left to right, with the port before the dashboards. A provider
    // that throws stops the call before ClusterController is constructed.
    return newInstance(contextProvider.get(), portProvider.get(), prefsProvider.get(), scopeProvider.get(), supervisorProvider.get(), dashboardsProvider.get(), gateProvider.get());
  }

  public static ClusterController_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperClusterPort> portProvider,
      javax.inject.Provider<ClusterPrefs> prefsProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<DashboardHost> dashboardsProvider,
      javax.inject.Provider<LicenceGate> gateProvider) {
    return new ClusterController_Factory(contextProvider, portProvider, prefsProvider, scopeProvider, supervisorProvider, dashboardsProvider, gateProvider);
  }

  /**
   * Passes the seven values through unchanged, in constructor order, for callers that already hold
   * them.
   */
  public static ClusterController newInstance(Context context, HelperClusterPort port,
      ClusterPrefs prefs, CoroutineScope scope, HelperSupervisor supervisor,
      DashboardHost dashboards, LicenceGate gate) {
    return new ClusterController(context, port, prefs, scope, supervisor, dashboards, gate);
  }
}
