/*
 * Application base that creates the app-wide dependency component on demand and fills the
 * application's own fields once, at the start of onCreate. The supplier builds the component with
 * this application as its context module. generatedComponent returns that component, and
 * hiltInternalInject casts it to the injector interface for LandaRexApp.
 */
package dev.landarex;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_LandaRexApp extends Application implements GeneratedComponentManager {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerLandaRexApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_LandaRexApp.this))
          .build();
    }
  });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  public void hiltInternalInject() {
    // The flag is set before injecting, so any later call, including the one from onCreate, does
    // nothing.
    if (!injected) {
      injected = true;
      ((LandaRexApp_GeneratedInjector) generatedComponent()).injectLandaRexApp((LandaRexApp) this);
    }
  }

  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }
}
