/*
 * Dagger provider for GuidanceStore, which needs no inputs. create always returns the one factory
 * held by InstanceHolder. get calls AppModule.guidanceStore on every call and rejects a null
 * result.
 */
package dev.landarex.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dev.landarex.core.hud.GuidanceStore;


public final class AppModule_GuidanceStoreFactory implements Provider {

    public static final class InstanceHolder {
        private static final AppModule_GuidanceStoreFactory INSTANCE = new AppModule_GuidanceStoreFactory();

        private InstanceHolder() {
        }
    }

    @Override
    public GuidanceStore get() {
        return guidanceStore();
    }

    public static AppModule_GuidanceStoreFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static GuidanceStore guidanceStore() {
        GuidanceStore guidanceStore = AppModule.INSTANCE.guidanceStore();
        Preconditions.checkNotNullFromProvides(guidanceStore);
        return guidanceStore;
    }
}
