/*
 * Builds CatalogueContributor objects for Dagger from a HelperPrefs provider and a
 * CatalogueRepository provider. get asks both providers for their values at call time and passes
 * them to newInstance, which calls the contributor's constructor.
 */
package dev.landarex.car;

import dagger.internal.Provider;

public final class CatalogueContributor_Factory implements Provider<CatalogueContributor> {
  private final javax.inject.Provider<HelperPrefs> prefsProvider;

  private final javax.inject.Provider<CatalogueRepository> cataloguesProvider;

  @Override
  public CatalogueContributor get() {
    // Prefs are passed first and catalogues second, matching newInstance; both parameters have
    // different types, so a swap would fail to compile.
    return newInstance(prefsProvider.get(), cataloguesProvider.get());
  }

  public CatalogueContributor_Factory(javax.inject.Provider<HelperPrefs> prefsProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider) {
    this.prefsProvider = prefsProvider;
    this.cataloguesProvider = cataloguesProvider;
  }

  public static CatalogueContributor_Factory create(javax.inject.Provider<HelperPrefs> prefsProvider,
      javax.inject.Provider<CatalogueRepository> cataloguesProvider) {
    return new CatalogueContributor_Factory(prefsProvider, cataloguesProvider);
  }

  public static CatalogueContributor newInstance(HelperPrefs prefs,
      CatalogueRepository catalogues) {
    return new CatalogueContributor(prefs, catalogues);
  }
}
