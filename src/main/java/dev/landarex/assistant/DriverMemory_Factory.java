/*
 * Produces a DriverMemory built from the current Context provider value. Nothing is cached, so
 * each get() gives a separate object, and newInstance skips the provider and takes the Context
 * directly.
 */
package dev.landarex.assistant;

import android.content.Context;

import dagger.internal.Provider;

public final class DriverMemory_Factory implements Provider<DriverMemory> {
  private final javax.inject.Provider<Context> contextProvider;

  public DriverMemory_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DriverMemory get() {
    return newInstance(contextProvider.get());
  }

  public static DriverMemory_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new DriverMemory_Factory(contextProvider);
  }

  public static DriverMemory newInstance(Context context) {
    return new DriverMemory(context);
  }
}
