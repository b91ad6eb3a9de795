/*
 * Dagger factory for UpdateManager. It stores six providers, and each get() pulls one fresh value
 * from every provider and passes them to newInstance, which is the single place the UpdateManager
 * constructor is called. The constructor argument order is context, client, licence, store,
 * vehicle, scope. The fields are declared in a different order, so matching goes by name, not
 * position.
 */
package dev.landarex.update;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.car.VehicleRepository;
import dev.landarex.licence.LicenceClient;
import dev.landarex.licence.LicenceManager;

import kotlinx.coroutines.CoroutineScope;

public final class UpdateManager_Factory implements Provider<UpdateManager> {
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<LicenceClient> clientProvider;
    private final javax.inject.Provider<LicenceManager> licenceProvider;
    private final javax.inject.Provider<CoroutineScope> scopeProvider;
    private final javax.inject.Provider<UpdateStore> storeProvider;
    private final javax.inject.Provider<VehicleRepository> vehicleProvider;

    @Override
    public UpdateManager get() {
        // Every call asks each provider again, so whether instances are shared depends on how the
        // providers are scoped, not on this factory.
        return newInstance(this.contextProvider.get(), this.clientProvider.get(), this.licenceProvider.get(), this.storeProvider.get(), this.vehicleProvider.get(), this.scopeProvider.get());
    }

    /**
     * Positions matter: provider4 must supply the UpdateStore and provider6 the CoroutineScope.
     * Swapping two providers of different types fails to compile, but changing this order must be
     * matched in create().
     */
    public UpdateManager_Factory(javax.inject.Provider<Context> provider, javax.inject.Provider<LicenceClient> provider2, javax.inject.Provider<LicenceManager> provider3, javax.inject.Provider<UpdateStore> provider4, javax.inject.Provider<VehicleRepository> provider5, javax.inject.Provider<CoroutineScope> provider6) {
        this.contextProvider = provider;
        this.clientProvider = provider2;
        this.licenceProvider = provider3;
        this.storeProvider = provider4;
        this.vehicleProvider = provider5;
        this.scopeProvider = provider6;
    }

    /**
     * Passes the providers through unchanged in the same positional order as the constructor.
     */
    public static UpdateManager_Factory create(javax.inject.Provider<Context> provider, javax.inject.Provider<LicenceClient> provider2, javax.inject.Provider<LicenceManager> provider3, javax.inject.Provider<UpdateStore> provider4, javax.inject.Provider<VehicleRepository> provider5, javax.inject.Provider<CoroutineScope> provider6) {
        return new UpdateManager_Factory(provider, provider2, provider3, provider4, provider5, provider6);
    }

    /**
     * Builds the manager directly from ready values, skipping providers. get() routes through here
     * so that both paths construct it identically.
     */
    public static UpdateManager newInstance(Context context, LicenceClient licenceClient, LicenceManager licenceManager, UpdateStore updateStore, VehicleRepository vehicleRepository, CoroutineScope coroutineScope) {
        return new UpdateManager(context, licenceClient, licenceManager, updateStore, vehicleRepository, coroutineScope);
    }
}
