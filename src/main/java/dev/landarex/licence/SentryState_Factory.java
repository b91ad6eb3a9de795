/*
 * Builds SentryState for Dagger from an AdbClient. create wraps the AdbClient provider, get
 * resolves it on every call, and newInstance passes it to the constructor, so no instance is
 * cached here.
 */
package dev.landarex.licence;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;

public final class SentryState_Factory implements Provider<SentryState> {
  private final javax.inject.Provider<AdbClient> adbProvider;

  public SentryState_Factory(javax.inject.Provider<AdbClient> adbProvider) {
    this.adbProvider = adbProvider;
  }

  @Override
  public SentryState get() {
    return newInstance(adbProvider.get());
  }

  public static SentryState_Factory create(javax.inject.Provider<AdbClient> adbProvider) {
    return new SentryState_Factory(adbProvider);
  }

  public static SentryState newInstance(AdbClient adb) {
    return new SentryState(adb);
  }
}
