/*
 * Base service class that injects HudNotificationListener's fields when Android creates the
 * listener. onCreate calls inject before NotificationListenerService.onCreate. inject fetches the
 * component from a ServiceComponentManager that is created lazily once, casts it to
 * HudNotificationListener_GeneratedInjector and fills the subclass. The injected flag keeps the
 * fields from being filled twice.
 */
package dev.landarex.hud;

import android.service.notification.NotificationListenerService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_HudNotificationListener extends NotificationListenerService implements GeneratedComponentManager {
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
   * The manager is built only on first use. The volatile field plus the locked re-check make sure
   * exactly one instance is created even if two threads race.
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
    // The flag is flipped before injecting, so later calls are no-ops. The cast assumes this
    // object is a HudNotificationListener.
    if (!injected) {
      injected = true;
      ((HudNotificationListener_GeneratedInjector) generatedComponent()).injectHudNotificationListener((HudNotificationListener) this);
    }
  }

  @Override
  public void onCreate() {
    // Fields are filled before the superclass's onCreate runs.
    inject();
    super.onCreate();
  }
}
