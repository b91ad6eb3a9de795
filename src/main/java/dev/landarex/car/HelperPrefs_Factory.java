/*
 * Builds HelperPrefs objects for Dagger from an Android Context provider; get reads the Context on
 * every call and hands it to the HelperPrefs constructor through newInstance, so a new prefs
 * object is made each time.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

public final class HelperPrefs_Factory implements Provider<HelperPrefs> {
  private final javax.inject.Provider<Context> contextProvider;

  @Override
  public HelperPrefs get() {
    return newInstance(contextProvider.get());
  }

  public HelperPrefs_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static HelperPrefs_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new HelperPrefs_Factory(contextProvider);
  }

  public static HelperPrefs newInstance(Context context) {
    return new HelperPrefs(context);
  }
}
