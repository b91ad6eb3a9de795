/*
 * Builds AddressResolutionRunner objects for Dagger from four providers: the catalogue repository,
 * the address book, the helper transport and the shell transport. The constructor and create only
 * store the providers. Each get call asks every provider for a value at that moment and passes the
 * four values to newInstance, which calls the runner's constructor. Whether the values are shared
 * or new each time depends on how each provider is bound, not on this class.
 */
package dev.landarex.car;

import dagger.internal.Provider;

public final class AddressResolutionRunner_Factory implements Provider<AddressResolutionRunner> {
  private final javax.inject.Provider<CatalogueRepository> cataloguesProvider;

  private final javax.inject.Provider<AddressBook> addressBookProvider;

  private final javax.inject.Provider<HelperTransport> helperTransportProvider;

  private final javax.inject.Provider<ShellTransport> shellTransportProvider;

  @Override
  public AddressResolutionRunner get() {
    // The argument order must match newInstance, where the shell transport fills the parameter
    // named primary and the helper transport fills helper; swapping the two would still compile.
    return newInstance(cataloguesProvider.get(), addressBookProvider.get(), helperTransportProvider.get(), shellTransportProvider.get());
  }

  public AddressResolutionRunner_Factory(javax.inject.Provider<CatalogueRepository> cataloguesProvider,
      javax.inject.Provider<AddressBook> addressBookProvider, javax.inject.Provider<HelperTransport> helperTransportProvider,
      javax.inject.Provider<ShellTransport> shellTransportProvider) {
    this.cataloguesProvider = cataloguesProvider;
    this.addressBookProvider = addressBookProvider;
    this.helperTransportProvider = helperTransportProvider;
    this.shellTransportProvider = shellTransportProvider;
  }

  public static AddressResolutionRunner_Factory create(
      javax.inject.Provider<CatalogueRepository> cataloguesProvider, javax.inject.Provider<AddressBook> addressBookProvider,
      javax.inject.Provider<HelperTransport> helperTransportProvider,
      javax.inject.Provider<ShellTransport> shellTransportProvider) {
    return new AddressResolutionRunner_Factory(cataloguesProvider, addressBookProvider, helperTransportProvider, shellTransportProvider);
  }

  public static AddressResolutionRunner newInstance(CatalogueRepository catalogues,
      AddressBook addressBook, HelperTransport helper, ShellTransport primary) {
    return new AddressResolutionRunner(catalogues, addressBook, helper, primary);
  }
}
