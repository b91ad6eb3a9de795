/*
 * Supplies VehicleWriter instances from five providers. On each get() it resolves Context,
 * HelperSupervisor, VehicleRepository, AddressBook and LicenceGate in that order and passes them
 * to newInstance. The VehicleRepository arrives through a provider, so building a writer may also
 * build a repository unless that provider hands back a shared one. No instance is kept, so each
 * get() constructs a fresh VehicleWriter.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.licence.LicenceGate;

public final class VehicleWriter_Factory implements Provider<VehicleWriter> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<AddressBook> addressBookProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  public VehicleWriter_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<AddressBook> addressBookProvider,
      javax.inject.Provider<LicenceGate> gateProvider) {
    this.contextProvider = contextProvider;
    this.supervisorProvider = supervisorProvider;
    this.vehicleProvider = vehicleProvider;
    this.addressBookProvider = addressBookProvider;
    this.gateProvider = gateProvider;
  }

  @Override
  public VehicleWriter get() {
    // A provider that throws aborts the call before the VehicleWriter constructor runs, so no
    // partly built writer is left behind.
    return newInstance(contextProvider.get(), supervisorProvider.get(), vehicleProvider.get(), addressBookProvider.get(), gateProvider.get());
  }

  public static VehicleWriter_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<AddressBook> addressBookProvider,
      javax.inject.Provider<LicenceGate> gateProvider) {
    return new VehicleWriter_Factory(contextProvider, supervisorProvider, vehicleProvider, addressBookProvider, gateProvider);
  }

  /**
   * Direct construction path for callers that already hold all five values.
   */
  public static VehicleWriter newInstance(Context context, HelperSupervisor supervisor,
      VehicleRepository vehicle, AddressBook addressBook, LicenceGate gate) {
    return new VehicleWriter(context, supervisor, vehicle, addressBook, gate);
  }
}
