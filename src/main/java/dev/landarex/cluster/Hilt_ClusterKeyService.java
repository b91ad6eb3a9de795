/*
 * Base AccessibilityService for ClusterKeyService that owns a ServiceComponentManager, created on
 * first use, and injects the service's fields when onCreate runs. inject() casts the component to
 * ClusterKeyService_GeneratedInjector and casts itself to ClusterKeyService, so only a
 * ClusterKeyService instance can pass through it without a ClassCastException.
 */
package dev.landarex.cluster;

import android.accessibilityservice.AccessibilityService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_ClusterKeyService extends AccessibilityService implements GeneratedComponentManager<Object> {

  /**
   * This field is volatile so that the unlocked first read in getComponentManager sees a fully
   * assigned manager without taking the lock on every call.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before injecting, so any later inject() call, such as one from a subclass, does nothing.
   */
  private boolean injected = false;

  public GeneratedComponentManager componentManager() {
    return getComponentManager();
  }

  // Returns the component manager, creating it on first use.
  public final ServiceComponentManager getComponentManager() {
    // The second null check inside the lock stops two threads that both saw null from each
    // creating a manager.
    if (componentManager == null) {
      synchronized(componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  // Override this method to change how the component manager is created.
  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return this.getComponentManager().generatedComponent();
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((ClusterKeyService_GeneratedInjector) generatedComponent()).injectClusterKeyService((ClusterKeyService) this);
    }
  }

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate(), so the injected fields are already set when the base
    // service's onCreate work runs and when subclass code follows its own super.onCreate() call.
    inject();
    super.onCreate();
  }
}
