/*
 * Supplies HudGrants from a Context and an AdbClient. The two providers are stored by the
 * constructor or by create(). Each get() asks both and passes the results to newInstance, which
 * calls the HudGrants constructor.
 */
package dev.landarex.hud;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HudGrants_Factory implements Provider<HudGrants> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AdbClient> adbProvider;

  public HudGrants_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AdbClient> adbProvider) {
    this.contextProvider = contextProvider;
    this.adbProvider = adbProvider;
  }

  @Override
  public HudGrants get() {
    // Context is resolved before the AdbClient, the same order the HudGrants constructor takes
    // them.
    return newInstance(contextProvider.get(), adbProvider.get());
  }

  public static HudGrants_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AdbClient> adbProvider) {
    return new HudGrants_Factory(contextProvider, adbProvider);
  }

  public static HudGrants newInstance(Context context, AdbClient adb) {
    return new HudGrants(context, adb);
  }
}
