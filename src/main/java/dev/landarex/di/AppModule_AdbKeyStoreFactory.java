/*
 * Dagger provider for AdbKeyStore. get takes a Context from the wrapped provider and hands it to
 * AppModule.adbKeyStore. The result is null-checked before it is returned. Nothing is cached here,
 * so every get call reaches AppModule again.
 */
package dev.landarex.di;

import dagger.internal.Preconditions;
import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.adb.AdbKeyStore;


public final class AppModule_AdbKeyStoreFactory implements Provider {
    private final javax.inject.Provider contextProvider;

    @Override
    public AdbKeyStore get() {
        return adbKeyStore((Context) this.contextProvider.get());
    }

    public AppModule_AdbKeyStoreFactory(javax.inject.Provider provider) {
        this.contextProvider = provider;
    }

    public static AdbKeyStore adbKeyStore(Context context) {
        AdbKeyStore adbKeyStore = AppModule.INSTANCE.adbKeyStore(context);
        Preconditions.checkNotNullFromProvides(adbKeyStore);
        return adbKeyStore;
    }

    public static AppModule_AdbKeyStoreFactory create(javax.inject.Provider provider) {
        return new AppModule_AdbKeyStoreFactory(provider);
    }
}
