/*
 * Builds VehicleRepository objects from nine javax.inject providers, one for each constructor
 * argument. The constructor or the static create method stores the providers, and get() asks each
 * one for a value and hands all nine to newInstance, which calls the VehicleRepository
 * constructor. Nothing is cached here, so every get() yields a new VehicleRepository and queries
 * every provider again. Whether those providers return shared objects is up to them. Callers that
 * already hold the nine values can call newInstance directly and skip the providers.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class VehicleRepository_Factory implements Provider<VehicleRepository> {
  /**
   * Only the providers are held, not their values, so no dependency is resolved until get() runs.
   */
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<AddressBook> addressBookProvider;

  private final javax.inject.Provider<HelperTransport> helperTransportProvider;

  private final javax.inject.Provider<ShellTransport> shellTransportProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<HelperPrefs> prefsProvider;

  private final javax.inject.Provider<CatalogueRepository> cataloguesProvider;

  private final javax.inject.Provider<AddressResolutionRunner> resolutionProvider;

  public VehicleRepository_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<AddressBook> addressBookProvider,
      javax.inject.Provider<HelperTransport> helperTransportProvider,
      javax.inject.Provider<ShellTransport> shellTransportProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<HelperPrefs> prefsProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider,
      javax.inject.Provider<AddressResolutionRunner> resolutionProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.addressBookProvider = addressBookProvider;
    this.helperTransportProvider = helperTransportProvider;
    this.shellTransportProvider = shellTransportProvider;
    this.supervisorProvider = supervisorProvider;
    this.prefsProvider = prefsProvider;
    this.cataloguesProvider = cataloguesProvider;
    this.resolutionProvider = resolutionProvider;
  }

  @Override
  public VehicleRepository get() {
    // Java evaluates arguments left to right, so the providers are queried in constructor order,
    // Context first and AddressResolutionRunner last. A provider that throws ends the call before
    // any later provider is asked and before the constructor runs.
    return newInstance(contextProvider.get(), scopeProvider.get(), addressBookProvider.get(), helperTransportProvider.get(), shellTransportProvider.get(), supervisorProvider.get(), prefsProvider.get(), cataloguesProvider.get(), resolutionProvider.get());
  }

  /**
   * Works the same as the constructor. Each provider has a distinct type, so a misordered argument
   * list fails to compile rather than wiring the wrong dependency.
   */
  public static VehicleRepository_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<AddressBook> addressBookProvider,
      javax.inject.Provider<HelperTransport> helperTransportProvider,
      javax.inject.Provider<ShellTransport> shellTransportProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<HelperPrefs> prefsProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider,
      javax.inject.Provider<AddressResolutionRunner> resolutionProvider) {
    return new VehicleRepository_Factory(contextProvider, scopeProvider, addressBookProvider, helperTransportProvider, shellTransportProvider, supervisorProvider, prefsProvider, cataloguesProvider, resolutionProvider);
  }

  /**
   * Passes already resolved values through, in constructor order, with no checks of its own.
   */
  public static VehicleRepository newInstance(Context context, CoroutineScope scope,
      AddressBook addressBook, HelperTransport helperTransport, ShellTransport shellTransport,
      HelperSupervisor supervisor, HelperPrefs prefs, CatalogueRepository catalogues,
      AddressResolutionRunner resolution) {
    return new VehicleRepository(context, scope, addressBook, helperTransport, shellTransport, supervisor, prefs, catalogues, resolution);
  }
}
