/*
 * Builds ShellTransport objects for Dagger from an ADB client provider and a VehicleServiceName
 * provider. get resolves both when called and passes them to newInstance, which runs the
 * transport's constructor.
 */
package dev.landarex.car;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;

public final class ShellTransport_Factory implements Provider<ShellTransport> {
  private final javax.inject.Provider<AdbClient> adbProvider;

  private final javax.inject.Provider<VehicleServiceName> vehicleServiceNameProvider;

  @Override
  public ShellTransport get() {
    // A new transport is made on every call, with the ADB client and service name read fresh from
    // their providers.
    return newInstance(adbProvider.get(), vehicleServiceNameProvider.get());
  }

  public ShellTransport_Factory(javax.inject.Provider<AdbClient> adbProvider,
      javax.inject.Provider<VehicleServiceName> vehicleServiceNameProvider) {
    this.adbProvider = adbProvider;
    this.vehicleServiceNameProvider = vehicleServiceNameProvider;
  }

  public static ShellTransport_Factory create(javax.inject.Provider<AdbClient> adbProvider,
      javax.inject.Provider<VehicleServiceName> vehicleServiceNameProvider) {
    return new ShellTransport_Factory(adbProvider, vehicleServiceNameProvider);
  }

  public static ShellTransport newInstance(AdbClient adb, VehicleServiceName vehicleServiceName) {
    return new ShellTransport(adb, vehicleServiceName);
  }
}
