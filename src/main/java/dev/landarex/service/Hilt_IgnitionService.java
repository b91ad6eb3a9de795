/*
 * Supplies IgnitionService with its dependencies when the service is created. The onCreate()
 * method first calls inject(), which takes the component from a lazily built
 * ServiceComponentManager and fills the subclass fields through IgnitionService_GeneratedInjector.
 * The manager is built once per service object, and the injected flag turns later inject() calls
 * into no-ops.
 */
package dev.landarex.service;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/** Hilt-generated base service. */
public abstract class Hilt_IgnitionService extends Service implements GeneratedComponentManager {
    // Synchronized token holder to create a singleton of component manager.
    private volatile ServiceComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    // Boolean flag to only inject once.
    private boolean injected = false;

    public GeneratedComponentManager componentManager() {
        return componentManagerOrCreate();
    }

    public final ServiceComponentManager componentManagerOrCreate() {
        // The unlocked null check skips the lock once the manager exists. The second check inside
        // the lock keeps two threads that both saw null from each creating a manager, and volatile
        // makes the stored reference visible to other threads.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManagerOrCreate().generatedComponent();
    }

    /**
     * Both casts must hold, or a ClassCastException is thrown: the component must implement
     * IgnitionService_GeneratedInjector, and this object must be an IgnitionService.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((IgnitionService_GeneratedInjector) generatedComponent())
                    .injectIgnitionService((IgnitionService) this);
        }
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate(). A subclass onCreate that calls super first
        // therefore sees its fields already set.
        inject();
        super.onCreate();
    }
}
