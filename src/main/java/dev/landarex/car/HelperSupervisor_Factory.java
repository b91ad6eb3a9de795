/*
 * Builds HelperSupervisor objects for Dagger from providers of an Android Context, the ADB client,
 * the helper binder channel and helper prefs. The constructor and create only keep the four
 * providers. get resolves them at call time and passes them in the constructor's parameter order
 * to newInstance, which returns a new supervisor.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;
import dev.landarex.helper.HelperBinderChannel;

public final class HelperSupervisor_Factory implements Provider<HelperSupervisor> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AdbClient> adbProvider;

  private final javax.inject.Provider<HelperBinderChannel> channelProvider;

  private final javax.inject.Provider<HelperPrefs> prefsProvider;

  @Override
  public HelperSupervisor get() {
    // Providers are read left to right, Context first and prefs last; if one throws, those after
    // it are not asked and no supervisor is returned.
    return newInstance(contextProvider.get(), adbProvider.get(), channelProvider.get(), prefsProvider.get());
  }

  public HelperSupervisor_Factory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AdbClient> adbProvider,
      javax.inject.Provider<HelperBinderChannel> channelProvider, javax.inject.Provider<HelperPrefs> prefsProvider) {
    this.contextProvider = contextProvider;
    this.adbProvider = adbProvider;
    this.channelProvider = channelProvider;
    this.prefsProvider = prefsProvider;
  }

  public static HelperSupervisor_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AdbClient> adbProvider, javax.inject.Provider<HelperBinderChannel> channelProvider,
      javax.inject.Provider<HelperPrefs> prefsProvider) {
    return new HelperSupervisor_Factory(contextProvider, adbProvider, channelProvider, prefsProvider);
  }

  public static HelperSupervisor newInstance(Context context, AdbClient adb,
      HelperBinderChannel channel, HelperPrefs prefs) {
    return new HelperSupervisor(context, adb, channel, prefs);
  }
}
