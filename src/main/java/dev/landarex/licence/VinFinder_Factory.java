/*
 * Builds VinFinder for Dagger from a HelperSupervisor and an AdbClient. create stores both
 * providers, get resolves the supervisor before the ADB client, and newInstance passes them to the
 * constructor in that order.
 */
package dev.landarex.licence;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;
import dev.landarex.car.HelperSupervisor;

public final class VinFinder_Factory implements Provider<VinFinder> {
  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<AdbClient> adbProvider;

  public VinFinder_Factory(javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<AdbClient> adbProvider) {
    this.supervisorProvider = supervisorProvider;
    this.adbProvider = adbProvider;
  }

  @Override
  public VinFinder get() {
    // A new VinFinder results from every call, unless the component wraps this factory in a
    // caching provider.
    return newInstance(supervisorProvider.get(), adbProvider.get());
  }

  public static VinFinder_Factory create(javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<AdbClient> adbProvider) {
    return new VinFinder_Factory(supervisorProvider, adbProvider);
  }

  public static VinFinder newInstance(HelperSupervisor supervisor, AdbClient adb) {
    return new VinFinder(supervisor, adb);
  }
}
