/*
 * Dagger factory for UpdateStore. It keeps one Context provider, and each get() takes a Context
 * from it and builds a new store through newInstance.
 */
package dev.landarex.update;

import android.content.Context;

import dagger.internal.Provider;

public final class UpdateStore_Factory implements Provider<UpdateStore> {
    private final javax.inject.Provider<Context> contextProvider;

    @Override
    public UpdateStore get() {
        // A new UpdateStore is built per call unless the surrounding component caches this
        // factory's result.
        return newInstance(this.contextProvider.get());
    }

    public UpdateStore_Factory(javax.inject.Provider<Context> provider) {
        this.contextProvider = provider;
    }

    public static UpdateStore_Factory create(javax.inject.Provider<Context> provider) {
        return new UpdateStore_Factory(provider);
    }

    public static UpdateStore newInstance(Context context) {
        return new UpdateStore(context);
    }
}
