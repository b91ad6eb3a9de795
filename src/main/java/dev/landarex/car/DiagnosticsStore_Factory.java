/*
 * Builds DiagnosticsStore objects for Dagger from twelve providers, covering the ADB client, the
 * helper supervisor and binder channel, helper prefs, the catalogue repository, the address book
 * and resolution runner, the vehicle repository and writer, the setup coordinator, the catalogue
 * contributor and the ADB keep watcher. The constructor and create only store the providers. get
 * resolves all twelve at call time and passes them to newInstance in one fixed order, which then
 * calls the DiagnosticsStore constructor. Since nothing is cached here, each get call builds a new
 * store.
 */
package dev.landarex.car;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;
import dev.landarex.adbkeep.AdbKeepWatcher;
import dev.landarex.helper.HelperBinderChannel;

public final class DiagnosticsStore_Factory implements Provider<DiagnosticsStore> {
  private final javax.inject.Provider<AdbClient> adbProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<HelperBinderChannel> channelProvider;

  private final javax.inject.Provider<HelperPrefs> prefsProvider;

  private final javax.inject.Provider<CatalogueRepository> cataloguesProvider;

  private final javax.inject.Provider<AddressBook> addressBookProvider;

  private final javax.inject.Provider<AddressResolutionRunner> resolutionProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<VehicleWriter> writerProvider;

  private final javax.inject.Provider<SetupCoordinator> setupProvider;

  private final javax.inject.Provider<CatalogueContributor> contributorProvider;

  private final javax.inject.Provider<AdbKeepWatcher> adbKeepProvider;

  @Override
  public DiagnosticsStore get() {
    // Arguments are evaluated left to right, so the ADB client is asked for first and the keep
    // watcher last; a provider that throws stops the call before any later provider is asked or a
    // store is built.
    return newInstance(adbProvider.get(), supervisorProvider.get(), channelProvider.get(), prefsProvider.get(), cataloguesProvider.get(), addressBookProvider.get(), resolutionProvider.get(), vehicleProvider.get(), writerProvider.get(), setupProvider.get(), contributorProvider.get(), adbKeepProvider.get());
  }

  /**
   * The order of these twelve parameters matches create and newInstance; adding a dependency means
   * adding a field, a parameter and an argument in all four places, in the same position.
   */
  public DiagnosticsStore_Factory(javax.inject.Provider<AdbClient> adbProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<HelperBinderChannel> channelProvider, javax.inject.Provider<HelperPrefs> prefsProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider,
      javax.inject.Provider<AddressBook> addressBookProvider,
      javax.inject.Provider<AddressResolutionRunner> resolutionProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<VehicleWriter> writerProvider,
      javax.inject.Provider<SetupCoordinator> setupProvider,
      javax.inject.Provider<CatalogueContributor> contributorProvider,
      javax.inject.Provider<AdbKeepWatcher> adbKeepProvider) {
    this.adbProvider = adbProvider;
    this.supervisorProvider = supervisorProvider;
    this.channelProvider = channelProvider;
    this.prefsProvider = prefsProvider;
    this.cataloguesProvider = cataloguesProvider;
    this.addressBookProvider = addressBookProvider;
    this.resolutionProvider = resolutionProvider;
    this.vehicleProvider = vehicleProvider;
    this.writerProvider = writerProvider;
    this.setupProvider = setupProvider;
    this.contributorProvider = contributorProvider;
    this.adbKeepProvider = adbKeepProvider;
  }

  /**
   * Static entry point that wraps the constructor; it checks nothing, so a null provider only
   * fails later, when get calls it.
   */
  public static DiagnosticsStore_Factory create(javax.inject.Provider<AdbClient> adbProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<HelperBinderChannel> channelProvider, javax.inject.Provider<HelperPrefs> prefsProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider,
      javax.inject.Provider<AddressBook> addressBookProvider,
      javax.inject.Provider<AddressResolutionRunner> resolutionProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<VehicleWriter> writerProvider,
      javax.inject.Provider<SetupCoordinator> setupProvider,
      javax.inject.Provider<CatalogueContributor> contributorProvider,
      javax.inject.Provider<AdbKeepWatcher> adbKeepProvider) {
    return new DiagnosticsStore_Factory(adbProvider, supervisorProvider, channelProvider, prefsProvider, cataloguesProvider, addressBookProvider, resolutionProvider, vehicleProvider, writerProvider, setupProvider, contributorProvider, adbKeepProvider);
  }

  /**
   * Takes resolved values rather than providers and calls the DiagnosticsStore constructor
   * directly, so it can also build a store outside Dagger when all twelve values are already at
   * hand.
   */
  public static DiagnosticsStore newInstance(AdbClient adb, HelperSupervisor supervisor,
      HelperBinderChannel channel, HelperPrefs prefs, CatalogueRepository catalogues,
      AddressBook addressBook, AddressResolutionRunner resolver, VehicleRepository vehicle,
      VehicleWriter writer, SetupCoordinator setup, CatalogueContributor contributor,
      AdbKeepWatcher adbKeepWatcher) {
    return new DiagnosticsStore(adb, supervisor, channel, prefs, catalogues, addressBook, resolver, vehicle, writer, setup, contributor, adbKeepWatcher);
  }
}
