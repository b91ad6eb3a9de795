/*
 * Builds VehicleLayoutStore instances for Dagger: get() takes a Context from the held provider and
 * passes it to newInstance, which calls the constructor.
 */
package dev.landarex.ui;

import android.content.Context;

import dagger.internal.Provider;

public final class VehicleLayoutStore_Factory implements Provider<VehicleLayoutStore> {
  private final javax.inject.Provider<Context> contextProvider;

  public VehicleLayoutStore_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VehicleLayoutStore get() {
    // The provider is asked for a Context on every call, and each call yields a new store.
    return newInstance(contextProvider.get());
  }

  public static VehicleLayoutStore_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new VehicleLayoutStore_Factory(contextProvider);
  }

  public static VehicleLayoutStore newInstance(Context context) {
    return new VehicleLayoutStore(context);
  }
}
