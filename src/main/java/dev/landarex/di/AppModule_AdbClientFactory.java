/*
 * Dagger provider for AdbClient. Each get takes an AdbKeyStore from the wrapped provider, passes
 * it to AppModule.adbClient, and fails on a null result. Nothing is cached here, so every get call
 * builds through AppModule again.
 */
package dev.landarex.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;
import dev.landarex.adb.AdbKeyStore;


public final class AppModule_AdbClientFactory implements Provider {
    private final javax.inject.Provider keysProvider;

    @Override
    public AdbClient get() {
        return adbClient((AdbKeyStore) this.keysProvider.get());
    }

    public AppModule_AdbClientFactory(javax.inject.Provider provider) {
        this.keysProvider = provider;
    }

    public static AdbClient adbClient(AdbKeyStore adbKeyStore) {
        AdbClient adbClient = AppModule.INSTANCE.adbClient(adbKeyStore);
        Preconditions.checkNotNullFromProvides(adbClient);
        return adbClient;
    }

    public static AppModule_AdbClientFactory create(javax.inject.Provider provider) {
        return new AppModule_AdbClientFactory(provider);
    }
}
