/*
 * Dagger provider for IgnitionServiceControl. get resolves a Context from the wrapped provider and
 * builds the control through AppModule.ignitionServiceControl. The result is null-checked before
 * return. This factory holds no result, so each get repeats the AppModule call.
 */
package dev.landarex.di;

import dagger.internal.Preconditions;
import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.service.IgnitionServiceControl;


public final class AppModule_IgnitionServiceControlFactory implements Provider {
    private final javax.inject.Provider contextProvider;

    @Override
    public IgnitionServiceControl get() {
        return ignitionServiceControl((Context) this.contextProvider.get());
    }

    public AppModule_IgnitionServiceControlFactory(javax.inject.Provider provider) {
        this.contextProvider = provider;
    }

    public static AppModule_IgnitionServiceControlFactory create(javax.inject.Provider provider) {
        return new AppModule_IgnitionServiceControlFactory(provider);
    }

    /**
     * Usable directly with a Context, bypassing the provider.
     */
    public static IgnitionServiceControl ignitionServiceControl(Context context) {
        IgnitionServiceControl ignitionServiceControl = AppModule.INSTANCE.ignitionServiceControl(context);
        Preconditions.checkNotNullFromProvides(ignitionServiceControl);
        return ignitionServiceControl;
    }
}
