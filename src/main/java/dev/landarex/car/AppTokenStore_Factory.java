/*
 * Builds AppTokenStore objects for Dagger from a HelperPrefs provider; each get call takes a
 * HelperPrefs from that provider and hands it to the constructor through newInstance, so this
 * factory caches nothing.
 */
package dev.landarex.car;

import dagger.internal.Provider;

public final class AppTokenStore_Factory implements Provider<AppTokenStore> {
  private final javax.inject.Provider<HelperPrefs> prefsProvider;

  @Override
  public AppTokenStore get() {
    return newInstance(prefsProvider.get());
  }

  public AppTokenStore_Factory(javax.inject.Provider<HelperPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static AppTokenStore_Factory create(javax.inject.Provider<HelperPrefs> prefsProvider) {
    return new AppTokenStore_Factory(prefsProvider);
  }

  public static AppTokenStore newInstance(HelperPrefs prefs) {
    return new AppTokenStore(prefs);
  }
}
