/*
 * Dagger provider for a CoroutineScope, with no inputs. create returns the single factory in
 * InstanceHolder. Each get calls AppModule.scope again, and a null result throws rather than being
 * returned.
 */
package dev.landarex.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;


import kotlinx.coroutines.CoroutineScope;

public final class AppModule_ScopeFactory implements Provider {

    public static final class InstanceHolder {
        private static final AppModule_ScopeFactory INSTANCE = new AppModule_ScopeFactory();

        private InstanceHolder() {
        }
    }

    @Override
    public CoroutineScope get() {
        return scope();
    }

    public static AppModule_ScopeFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static CoroutineScope scope() {
        CoroutineScope scope = AppModule.INSTANCE.scope();
        Preconditions.checkNotNullFromProvides(scope);
        return scope;
    }
}
