/*
 * Builds CapabilitySurveyor objects for Dagger from five providers: an Android Context, a
 * HelperClusterPort, the vehicle and catalogue repositories and the capability store. The
 * constructor keeps the providers and create wraps that constructor for static use. get resolves
 * all five at call time and passes them in a fixed order to newInstance, which runs the
 * CapabilitySurveyor constructor. Nothing is cached, so each get call yields a new surveyor.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.cluster.HelperClusterPort;

public final class CapabilitySurveyor_Factory implements Provider<CapabilitySurveyor> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<HelperClusterPort> clusterProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<CatalogueRepository> cataloguesProvider;

  private final javax.inject.Provider<CapabilityStore> storeProvider;

  @Override
  public CapabilitySurveyor get() {
    // Java evaluates these arguments left to right, so the Context provider is asked first and the
    // store provider last; if one provider throws, the providers after it are not asked and no
    // surveyor is built.
    return newInstance(contextProvider.get(), clusterProvider.get(), vehicleProvider.get(), cataloguesProvider.get(), storeProvider.get());
  }

  public CapabilitySurveyor_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperClusterPort> clusterProvider, javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider,
      javax.inject.Provider<CapabilityStore> storeProvider) {
    this.contextProvider = contextProvider;
    this.clusterProvider = clusterProvider;
    this.vehicleProvider = vehicleProvider;
    this.cataloguesProvider = cataloguesProvider;
    this.storeProvider = storeProvider;
  }

  public static CapabilitySurveyor_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperClusterPort> clusterProvider, javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider,
      javax.inject.Provider<CapabilityStore> storeProvider) {
    return new CapabilitySurveyor_Factory(contextProvider, clusterProvider, vehicleProvider, cataloguesProvider, storeProvider);
  }

  public static CapabilitySurveyor newInstance(Context context, HelperClusterPort cluster,
      VehicleRepository vehicle, CatalogueRepository catalogues, CapabilityStore store) {
    return new CapabilitySurveyor(context, cluster, vehicle, catalogues, store);
  }
}
