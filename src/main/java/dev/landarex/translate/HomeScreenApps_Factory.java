/*
 * Supplies HomeScreenApps objects, each built from a Context pulled from the injected provider
 * when get() runs rather than when the factory is created.
 */
package dev.landarex.translate;

import android.content.Context;

import dagger.internal.Provider;

public final class HomeScreenApps_Factory implements Provider<HomeScreenApps> {
  private final javax.inject.Provider<Context> contextProvider;

  public HomeScreenApps_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HomeScreenApps get() {
    return newInstance(contextProvider.get());
  }

  public static HomeScreenApps_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new HomeScreenApps_Factory(contextProvider);
  }

  /**
   * Skips the provider entirely, for callers that already hold a Context.
   */
  public static HomeScreenApps newInstance(Context context) {
    return new HomeScreenApps(context);
  }
}
