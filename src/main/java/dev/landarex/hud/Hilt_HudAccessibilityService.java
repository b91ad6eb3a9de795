/*
 * Base service class that injects HudAccessibilityService's fields when Android creates the
 * service. onCreate calls inject before the AccessibilityService onCreate, so the fields are set
 * before the superclass setup runs. inject takes the component from a lazily built
 * ServiceComponentManager, casts it to HudAccessibilityService_GeneratedInjector and lets it fill
 * the subclass. The component manager is built at most once per instance.
 */
package dev.landarex.hud;

import android.accessibilityservice.AccessibilityService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_HudAccessibilityService extends AccessibilityService implements GeneratedComponentManager {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  /**
   * Double-checked locking. The volatile field lets the unlocked read see a fully built manager,
   * and the second check under the lock stops two first callers from each creating one.
   */
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    // The flag is set before injecting, so a repeat call does nothing. The cast of this to
    // HudAccessibilityService assumes the running object is that subclass; otherwise it throws
    // ClassCastException.
    if (!injected) {
      injected = true;
      ((HudAccessibilityService_GeneratedInjector) generatedComponent()).injectHudAccessibilityService((HudAccessibilityService) this);
    }
  }

  @Override
  public void onCreate() {
    // Injection comes first so that fields are filled before super.onCreate runs.
    inject();
    super.onCreate();
  }
}
