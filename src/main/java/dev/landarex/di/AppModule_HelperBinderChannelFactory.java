/*
 * Dagger provider for HelperBinderChannel. Each get draws an AppTokenStore from the tokens
 * provider, passes it to AppModule.helperBinderChannel, and throws if that returns null. This
 * factory keeps no result, so repeated get calls each reach AppModule.
 */
package dev.landarex.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dev.landarex.car.AppTokenStore;
import dev.landarex.helper.HelperBinderChannel;


public final class AppModule_HelperBinderChannelFactory implements Provider {
    private final javax.inject.Provider tokensProvider;

    @Override
    public HelperBinderChannel get() {
        return helperBinderChannel((AppTokenStore) this.tokensProvider.get());
    }

    public AppModule_HelperBinderChannelFactory(javax.inject.Provider provider) {
        this.tokensProvider = provider;
    }

    public static AppModule_HelperBinderChannelFactory create(javax.inject.Provider provider) {
        return new AppModule_HelperBinderChannelFactory(provider);
    }

    /**
     * Static so callers that already hold an AppTokenStore can build the channel without going
     * through a provider.
     */
    public static HelperBinderChannel helperBinderChannel(AppTokenStore appTokenStore) {
        HelperBinderChannel helperBinderChannel = AppModule.INSTANCE.helperBinderChannel(appTokenStore);
        Preconditions.checkNotNullFromProvides(helperBinderChannel);
        return helperBinderChannel;
    }
}
