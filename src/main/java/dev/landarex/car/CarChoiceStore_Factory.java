/*
 * Builds CarChoiceStore objects for Dagger from an Android Context provider; get reads the Context
 * on every call and passes it to the constructor through newInstance, so each call returns a new
 * store.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

public final class CarChoiceStore_Factory implements Provider<CarChoiceStore> {
  private final javax.inject.Provider<Context> contextProvider;

  @Override
  public CarChoiceStore get() {
    return newInstance(contextProvider.get());
  }

  public CarChoiceStore_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static CarChoiceStore_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new CarChoiceStore_Factory(contextProvider);
  }

  public static CarChoiceStore newInstance(Context context) {
    return new CarChoiceStore(context);
  }
}
