/*
 * Base for HelperBinderReceiver that fills its injected members from the application's Hilt
 * component the first time a broadcast arrives. onReceive calls inject before handing the
 * broadcast on, and inject does the work at most once per receiver object, guarded by a volatile
 * flag and a lock.
 */
package dev.landarex.car;

import dagger.hilt.android.internal.Contexts;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.internal.GeneratedComponentManager;

import dev.landarex.helper.HelperBinderReceiverBase;


public abstract class Hilt_HelperBinderReceiver extends HelperBinderReceiverBase {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  public void inject(Context context) {
    // Double-checked: the unlocked read skips locking after the first injection, and the second
    // read inside the lock stops two threads from both injecting.
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          Application application = Contexts.getApplication(context.getApplicationContext());
          if (!(application instanceof GeneratedComponentManager)) {
            throw new IllegalArgumentException("Hilt BroadcastReceiver must be attached to an @HiltAndroidApp Application. Found: "
                + application.getClass());
          }
          ((HelperBinderReceiver_GeneratedInjector) ((GeneratedComponentManager) application).generatedComponent()).injectHelperBinderReceiver((HelperBinderReceiver) this);
          // The flag is set only after injection succeeds, so a thrown exception leaves it false
          // and the next broadcast tries again.
          injected = true;
        }
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Injection runs before the base class handles the broadcast, so the holder field is already
    // set when HelperBinderReceiverBase.onReceive runs.
    inject(context);
    super.onReceive(context, intent);
  }
}
