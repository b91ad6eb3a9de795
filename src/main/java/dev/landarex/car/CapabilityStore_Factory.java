/*
 * Builds CapabilityStore objects for Dagger from an Android Context provider; get reads the
 * Context each time it is called and passes it to the constructor through newInstance, so no
 * CapabilityStore is kept here.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

public final class CapabilityStore_Factory implements Provider<CapabilityStore> {
  private final javax.inject.Provider<Context> contextProvider;

  @Override
  public CapabilityStore get() {
    return newInstance(contextProvider.get());
  }

  public CapabilityStore_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static CapabilityStore_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new CapabilityStore_Factory(contextProvider);
  }

  public static CapabilityStore newInstance(Context context) {
    return new CapabilityStore(context);
  }
}
