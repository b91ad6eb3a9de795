/*
 * Builds AdbKeepWatcher objects from five providers, each asked for its value only when get()
 * runs. create stores the providers, and get() resolves them in constructor order and passes the
 * results to newInstance. newInstance holds the single constructor call, so it can also be used
 * without providers. No result is cached here, so each get() yields a new watcher.
 */
package dev.landarex.adbkeep;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;
import dev.landarex.car.HelperSupervisor;
import dev.landarex.service.AutoStartArming;

import kotlinx.coroutines.CoroutineScope;

public final class AdbKeepWatcher_Factory implements Provider<AdbKeepWatcher> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AdbClient> adbProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<AutoStartArming> armingProvider;

  public AdbKeepWatcher_Factory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AdbClient> adbProvider,
      javax.inject.Provider<HelperSupervisor> supervisorProvider, javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<AutoStartArming> armingProvider) {
    this.contextProvider = contextProvider;
    this.adbProvider = adbProvider;
    this.supervisorProvider = supervisorProvider;
    this.scopeProvider = scopeProvider;
    this.armingProvider = armingProvider;
  }

  /**
   * If any provider throws, the values fetched before it are discarded and no watcher is built.
   */
  @Override
  public AdbKeepWatcher get() {
    return newInstance(contextProvider.get(), adbProvider.get(), supervisorProvider.get(), scopeProvider.get(), armingProvider.get());
  }

  public static AdbKeepWatcher_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AdbClient> adbProvider, javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<AutoStartArming> armingProvider) {
    // Nothing is resolved at this point, so a provider that fails is only noticed on the first
    // get().
    return new AdbKeepWatcher_Factory(contextProvider, adbProvider, supervisorProvider, scopeProvider, armingProvider);
  }

  public static AdbKeepWatcher newInstance(Context context, AdbClient adb,
      HelperSupervisor supervisor, CoroutineScope scope, AutoStartArming arming) {
    return new AdbKeepWatcher(context, adb, supervisor, scope, arming);
  }
}
