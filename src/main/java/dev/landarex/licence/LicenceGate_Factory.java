/*
 * Builds LicenceGate for Dagger from a LicenceManager and a CoroutineScope. create keeps both
 * providers, get resolves the manager first and then the scope, and newInstance forwards them to
 * the constructor.
 */
package dev.landarex.licence;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class LicenceGate_Factory implements Provider<LicenceGate> {
  private final javax.inject.Provider<LicenceManager> managerProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public LicenceGate_Factory(javax.inject.Provider<LicenceManager> managerProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.managerProvider = managerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public LicenceGate get() {
    // Both providers are queried on every call and the result is not stored. As a result, a new
    // gate is made each time this method runs, unless the component caches the gate binding.
    return newInstance(managerProvider.get(), scopeProvider.get());
  }

  public static LicenceGate_Factory create(javax.inject.Provider<LicenceManager> managerProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new LicenceGate_Factory(managerProvider, scopeProvider);
  }

  public static LicenceGate newInstance(LicenceManager manager, CoroutineScope scope) {
    return new LicenceGate(manager, scope);
  }
}
