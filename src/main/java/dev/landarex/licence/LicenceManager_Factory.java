/*
 * Assembles a LicenceManager for Dagger from six parts: an Android Context, a LicenceStore, a
 * LicenceClient, a DeviceIdentity, a VinFinder and a CoroutineScope. create holds their providers.
 * get resolves each one in declaration order and passes them to newInstance, which calls the
 * constructor. The store, client, identity and VIN finder have their own factories in this
 * package, so resolving a manager can first trigger building those objects. This includes the
 * VinFinder's supervisor and ADB client.
 */
package dev.landarex.licence;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class LicenceManager_Factory implements Provider<LicenceManager> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<LicenceStore> storeProvider;

  private final javax.inject.Provider<LicenceClient> clientProvider;

  private final javax.inject.Provider<DeviceIdentity> identityProvider;

  private final javax.inject.Provider<VinFinder> vinFinderProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public LicenceManager_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<LicenceStore> storeProvider, javax.inject.Provider<LicenceClient> clientProvider,
      javax.inject.Provider<DeviceIdentity> identityProvider, javax.inject.Provider<VinFinder> vinFinderProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.clientProvider = clientProvider;
    this.identityProvider = identityProvider;
    this.vinFinderProvider = vinFinderProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public LicenceManager get() {
    // Each provider is called on every get. Neither this factory nor newInstance caches the
    // result, so any single-instance behaviour for the manager has to come from the component that
    // owns this factory.
    return newInstance(contextProvider.get(), storeProvider.get(), clientProvider.get(), identityProvider.get(), vinFinderProvider.get(), scopeProvider.get());
  }

  public static LicenceManager_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<LicenceStore> storeProvider, javax.inject.Provider<LicenceClient> clientProvider,
      javax.inject.Provider<DeviceIdentity> identityProvider, javax.inject.Provider<VinFinder> vinFinderProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new LicenceManager_Factory(contextProvider, storeProvider, clientProvider, identityProvider, vinFinderProvider, scopeProvider);
  }

  public static LicenceManager newInstance(Context context, LicenceStore store,
      LicenceClient client, DeviceIdentity identity, VinFinder vinFinder, CoroutineScope scope) {
    return new LicenceManager(context, store, client, identity, vinFinder, scope);
  }
}
