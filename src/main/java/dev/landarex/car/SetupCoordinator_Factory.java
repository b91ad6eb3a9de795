/*
 * Builds SetupCoordinator objects for Dagger from seven providers: helper prefs, the ADB client,
 * the helper supervisor, the catalogue repository, the address resolution runner, the address book
 * and the capability surveyor. The constructor and create only store these providers. Each get
 * call resolves all seven at that moment and passes them to newInstance in the constructor's
 * parameter order, so every call returns a new coordinator. Whether the coordinators share their
 * dependencies depends on how each provider is bound.
 */
package dev.landarex.car;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;

public final class SetupCoordinator_Factory implements Provider<SetupCoordinator> {
  private final javax.inject.Provider<HelperPrefs> prefsProvider;

  private final javax.inject.Provider<AdbClient> adbProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<CatalogueRepository> cataloguesProvider;

  private final javax.inject.Provider<AddressResolutionRunner> resolutionProvider;

  private final javax.inject.Provider<AddressBook> addressBookProvider;

  private final javax.inject.Provider<CapabilitySurveyor> capabilitiesProvider;

  @Override
  public SetupCoordinator get() {
    // Arguments are evaluated left to right, prefs first and the surveyor last; a provider that
    // throws stops the call, and the providers after it are not asked.
    return newInstance(prefsProvider.get(), adbProvider.get(), supervisorProvider.get(), cataloguesProvider.get(), resolutionProvider.get(), addressBookProvider.get(), capabilitiesProvider.get());
  }

  /**
   * Parameter order here must match create, get and newInstance; the resolution runner comes
   * before the address book here, although the runner itself is built from an address book.
   */
  public SetupCoordinator_Factory(javax.inject.Provider<HelperPrefs> prefsProvider, javax.inject.Provider<AdbClient> adbProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider,
      javax.inject.Provider<AddressResolutionRunner> resolutionProvider,
      javax.inject.Provider<AddressBook> addressBookProvider,
      javax.inject.Provider<CapabilitySurveyor> capabilitiesProvider) {
    this.prefsProvider = prefsProvider;
    this.adbProvider = adbProvider;
    this.supervisorProvider = supervisorProvider;
    this.cataloguesProvider = cataloguesProvider;
    this.resolutionProvider = resolutionProvider;
    this.addressBookProvider = addressBookProvider;
    this.capabilitiesProvider = capabilitiesProvider;
  }

  public static SetupCoordinator_Factory create(javax.inject.Provider<HelperPrefs> prefsProvider,
      javax.inject.Provider<AdbClient> adbProvider, javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider,
      javax.inject.Provider<AddressResolutionRunner> resolutionProvider,
      javax.inject.Provider<AddressBook> addressBookProvider,
      javax.inject.Provider<CapabilitySurveyor> capabilitiesProvider) {
    return new SetupCoordinator_Factory(prefsProvider, adbProvider, supervisorProvider, cataloguesProvider, resolutionProvider, addressBookProvider, capabilitiesProvider);
  }

  /**
   * Takes already-resolved values and calls the SetupCoordinator constructor directly, so a
   * coordinator can also be built without going through Dagger's providers.
   */
  public static SetupCoordinator newInstance(HelperPrefs prefs, AdbClient adb,
      HelperSupervisor supervisor, CatalogueRepository catalogues, AddressResolutionRunner resolver,
      AddressBook addressBook, CapabilitySurveyor surveyor) {
    return new SetupCoordinator(prefs, adb, supervisor, catalogues, resolver, addressBook, surveyor);
  }
}
