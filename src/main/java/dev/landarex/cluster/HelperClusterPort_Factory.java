/*
 * Creates HelperClusterPort objects from Context, HelperSupervisor, CoroutineScope and
 * DashboardHost providers. The first three are resolved as soon as get() runs. The DashboardHost
 * provider is only wrapped with DoubleCheck.lazy, so no DashboardHost is produced while the port
 * is being built. The first get() on that Lazy resolves the host once, and later calls return the
 * same value.
 */
package dev.landarex.cluster;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import dev.landarex.car.HelperSupervisor;

import kotlinx.coroutines.CoroutineScope;

public final class HelperClusterPort_Factory implements Provider<HelperClusterPort> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<DashboardHost> dashboardsProvider;

  public HelperClusterPort_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<DashboardHost> dashboardsProvider) {
    this.contextProvider = contextProvider;
    this.supervisorProvider = supervisorProvider;
    this.scopeProvider = scopeProvider;
    this.dashboardsProvider = dashboardsProvider;
  }

  @Override
  public HelperClusterPort get() {
    // A new Lazy is made for each get(), so two ports do not share a memoized DashboardHost
    // through this factory. newInstance takes a raw Lazy, so the element type is not checked at
    // this point.
    return newInstance(contextProvider.get(), supervisorProvider.get(), scopeProvider.get(), DoubleCheck.lazy(dashboardsProvider));
  }

  public static HelperClusterPort_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<DashboardHost> dashboardsProvider) {
    return new HelperClusterPort_Factory(contextProvider, supervisorProvider, scopeProvider, dashboardsProvider);
  }

  /**
   * Direct construction path; the caller supplies its own Lazy for the dashboards.
   */
  public static HelperClusterPort newInstance(Context context, HelperSupervisor supervisor,
      CoroutineScope scope, Lazy dashboards) {
    return new HelperClusterPort(context, supervisor, scope, dashboards);
  }
}
