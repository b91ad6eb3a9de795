/*
 * Builds GmsCoreBatteryExemption objects for Dagger. The factory keeps four javax.inject
 * providers. Its get() method takes one Context, AdbClient, HelperSupervisor and CoroutineScope
 * from them, in that order, and passes them to newInstance, which calls the constructor. The
 * static create() method is how wiring code builds the factory, and newInstance() lets a caller
 * that already holds the four values skip the providers.
 */
package dev.landarex.platform;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;
import dev.landarex.car.HelperSupervisor;

import kotlinx.coroutines.CoroutineScope;

public final class GmsCoreBatteryExemption_Factory implements Provider<GmsCoreBatteryExemption> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AdbClient> adbProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public GmsCoreBatteryExemption_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AdbClient> adbProvider, javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.adbProvider = adbProvider;
    this.supervisorProvider = supervisorProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public GmsCoreBatteryExemption get() {
    // Each call queries every provider again and constructs a new object, because this factory
    // keeps no instance of its own. Any sharing has to come from whatever holds the factory or
    // from the providers themselves.
    return newInstance(contextProvider.get(), adbProvider.get(), supervisorProvider.get(), scopeProvider.get());
  }

  public static GmsCoreBatteryExemption_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AdbClient> adbProvider, javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new GmsCoreBatteryExemption_Factory(contextProvider, adbProvider, supervisorProvider, scopeProvider);
  }

  /**
   * The arguments go to the constructor unchecked and in the same order, so null values are passed
   * through as they are.
   */
  public static GmsCoreBatteryExemption newInstance(Context context, AdbClient adb,
      HelperSupervisor supervisor, CoroutineScope scope) {
    return new GmsCoreBatteryExemption(context, adb, supervisor, scope);
  }
}
