/*
 * Gives Dagger a way to build DeviceIdentity from an Android Context. get fetches a Context on
 * every call and newInstance passes it straight to the constructor, so each get yields a new
 * object.
 */
package dev.landarex.licence;

import android.content.Context;

import dagger.internal.Provider;

public final class DeviceIdentity_Factory implements Provider<DeviceIdentity> {
  private final javax.inject.Provider<Context> contextProvider;

  public DeviceIdentity_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceIdentity get() {
    return newInstance(contextProvider.get());
  }

  public static DeviceIdentity_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new DeviceIdentity_Factory(contextProvider);
  }

  public static DeviceIdentity newInstance(Context context) {
    return new DeviceIdentity(context);
  }
}
