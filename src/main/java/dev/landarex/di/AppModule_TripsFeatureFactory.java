/*
 * Dagger provider for TripsFeature, built from a Context and a CoroutineScope. Each get draws one
 * value from each provider and passes them to AppModule.tripsFeature, which must not return null.
 * Nothing is cached, so every get builds anew.
 */
package dev.landarex.di;

import dagger.internal.Preconditions;
import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.trips.TripsFeature;


import kotlinx.coroutines.CoroutineScope;

public final class AppModule_TripsFeatureFactory implements Provider {
    private final javax.inject.Provider contextProvider;
    private final javax.inject.Provider scopeProvider;

    @Override
    public TripsFeature get() {
        return tripsFeature((Context) this.contextProvider.get(), (CoroutineScope) this.scopeProvider.get());
    }

    /**
     * Argument order matters: the first provider must yield a Context and the second a
     * CoroutineScope, or the casts in get fail.
     */
    public AppModule_TripsFeatureFactory(javax.inject.Provider provider, javax.inject.Provider provider2) {
        this.contextProvider = provider;
        this.scopeProvider = provider2;
    }

    public static AppModule_TripsFeatureFactory create(javax.inject.Provider provider, javax.inject.Provider provider2) {
        return new AppModule_TripsFeatureFactory(provider, provider2);
    }

    public static TripsFeature tripsFeature(Context context, CoroutineScope coroutineScope) {
        TripsFeature tripsFeature = AppModule.INSTANCE.tripsFeature(context, coroutineScope);
        Preconditions.checkNotNullFromProvides(tripsFeature);
        return tripsFeature;
    }
}
